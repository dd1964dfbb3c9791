/*
 * Registers a user with the server in the background and applies the answer on the UI thread.
 * postRequest posts the fragment's advertiser, device and user data as a form, then maps the HTTP
 * status to a result code from 1 to 4 stored on the fragment. onPostExecute reads that code to
 * open the points dialog, to save the registration to shared preferences and move on, or to show
 * an error toast. enableProgress must be called before execute for onPreExecute to show the
 * progress dialog, which onPostExecute dismisses.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.RegisterNormalTabletFragment;
import net.bridario.core.v2.ui.SharedDialog;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterTask extends AsyncTask<String, String, String> {

    /**
     * False by default, so no progress dialog appears unless enableProgress is called first.
     */
    private boolean showProgress = false;
    final RegisterNormalTabletFragment fragment;

    @Override
    protected final String doInBackground(String... data) {
        // data[0] is the registration URL; any further arguments are ignored.
        return postRequest(data);
    }

    @Override
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        // When the fragment is no longer attached, the dismiss is skipped, and so is every later
        // step.
        if (fragment.progressDialog != null && fragment.isAdded()) {
            fragment.progressDialog.dismiss();
        }
        // After a network failure the result is an empty string with code 4; it passes this check
        // and leads to the internal-error toast. Only null skips handling.
        if (result != null && fragment.isAdded()) {
            // The switch reads the code that postRequest stored on the fragment from the HTTP
            // status, not anything from the body.
            switch (RegisterNormalTabletFragment.getResultCode(fragment)) {
                case 1: {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A success body must have the form {"result": {...}} with idUserDevice,
                        // points and pointsAdded; a missing key throws JSONException, which ends
                        // this case without any message.
                        JSONObject jsonResultRegister = json.getJSONObject("result");
                        // The device id is stored before the branch, so both paths below see it.
                        RegisterNormalTabletFragment.setUserDeviceId(fragment, jsonResultRegister.getString("idUserDevice"));
                        String acumulado = jsonResultRegister.getString("points");
                        // The points dialog opens only when the server added points and the device
                        // id is non-empty; on that path nothing is written to preferences here.
                        if (jsonResultRegister.getBoolean("pointsAdded")
                                && !RegisterNormalTabletFragment.getIdDevice(fragment).equals("")) {
                            Intent dialogActivityIntent = new Intent(
                                    fragment.getActivity(),
                                    SharedDialog.class);
                            dialogActivityIntent.putExtra("Points", acumulado);
                            // The points dialog's answer returns through the fragment's
                            // onActivityResult with POINTS_REQUEST.
                            fragment.startActivityForResult(dialogActivityIntent, RegisterNormalTabletFragment.POINTS_REQUEST);
                        } else {
                            // Otherwise the registration is persisted: password, device id, the
                            // registered flag, and the name, surname and email from the user data.
                            SharedPreferences.Editor editor = RegisterNormalTabletFragment.getPreferences(fragment).edit();
                            editor.putString("password", RegisterNormalTabletFragment.getUserData(fragment).get("password"));
                            editor.putString("id_device", RegisterNormalTabletFragment.getIdDevice(fragment));
                            editor.putBoolean("is_user_registered", true);
                            editor.putString("usuarioRegistro", RegisterNormalTabletFragment.getUserData(fragment).get("name"));
                            editor.putString("apellidoRegistro", RegisterNormalTabletFragment.getUserData(fragment).get("surname"));
                            editor.putString("emailRegistro", RegisterNormalTabletFragment.getUserData(fragment).get("email"));
                            // For Facebook users these puts overwrite the earlier password, name,
                            // surname and email with the Facebook values, because the editor keeps
                            // the last value per key; both login flags are also set.
                            if (RegisterNormalTabletFragment.isFacebookUser(fragment)) {
                                editor.putBoolean("is_user_logged", true);
                                editor.putBoolean("user_logged_fb", true);
                                editor.putString("password", RegisterNormalTabletFragment.getPassword(fragment));
                                editor.putString("usuarioRegistro", RegisterNormalTabletFragment.getName(fragment));
                                editor.putString("apellidoRegistro", RegisterNormalTabletFragment.getSurname(fragment));
                                editor.putString("emailRegistro", RegisterNormalTabletFragment.getEmail(fragment));
                            }
                            editor.putString("xid", RegisterNormalTabletFragment.getXid(fragment));
                            editor.putString("idRegistro", fragment.advertiserId);
                            editor.putString("udid", RegisterNormalTabletFragment.getUdid(fragment));
                            // The edits are committed through the helper before any navigation
                            // happens.
                            PreferencesUtils.apply(editor);
                            // Facebook users go to the welcome screen; all other users finish
                            // registration on the fragment.
                            if (RegisterNormalTabletFragment.isFacebookUser(fragment)) {
                                ((MainActivityTablet) fragment.getActivity()).showWelcomeFragment();
                            } else {
                                fragment.completeRegistration();
                            }
                            // Refreshing the activity's login state is best effort; any exception,
                            // including a failed cast, is ignored.
                            try {
                                ((MainActivityTablet) fragment.getActivity()).refreshLoginState();
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                    break;
                }
                // The status matched the parameters-error code.
                case 2: {
                    Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.parametros), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The status matched the user-exists code.
                case 3: {
                    Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.user_exist), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The internal-error code, which postRequest also sets after protocol or I/O
                // failures.
                case 4: {
                    Toast.makeText(fragment.getActivity(), R.string.error_interno, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    public RegisterTask(RegisterNormalTabletFragment fragment) {
        this.fragment = fragment;
    }

    public final void enableProgress() {
        this.showProgress = true;
    }

    /**
     * Runs on the UI thread before doInBackground; the dialog is stored on the fragment so that
     * onPostExecute can dismiss it.
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            fragment.progressDialog = new ProgressDialog(
                    fragment.getActivity());
            fragment.progressDialog.setTitle(fragment.getActivity()
                    .getResources().getString(R.string.procesando));
            fragment.progressDialog.setMessage(fragment.getActivity()
                    .getResources().getString(R.string.enviando_));
            fragment.progressDialog.show();
        }
    }

    private String postRequest(String... data) {
        // A new client is created for each request, and its connection manager is shut down in the
        // finally block.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(data[0]);
        String responseBody = "";
        HttpResponse response;
        try {
            // The capacity of 2 is only a hint; the list grows to hold the four fixed fields,
            // every user-data entry and the Facebook fields.
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("idAdvertiser",
                    fragment.advertiserId));
            nameValuePairs.add(new BasicNameValuePair("XID", RegisterNormalTabletFragment.getXid(fragment)));
            nameValuePairs.add(new BasicNameValuePair("platform", RegisterNormalTabletFragment.getPlatform(fragment)));
            nameValuePairs.add(new BasicNameValuePair("udid", RegisterNormalTabletFragment.getUdid(fragment)));


            // Every user-data entry is sent under its own key, after the four fixed fields.
            for (Map.Entry<String, String> entry : RegisterNormalTabletFragment.getUserData(
                    fragment).entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                nameValuePairs.add(new BasicNameValuePair(key, value));
            }
            // Facebook users also send their Facebook password, name, surname and email; if the
            // user data holds the same keys, the form carries both values.
            if (RegisterNormalTabletFragment.isFacebookUser(fragment)) {
                nameValuePairs.add(new BasicNameValuePair("password",
                        RegisterNormalTabletFragment.getPassword(fragment)));
                nameValuePairs.add(new BasicNameValuePair("name", RegisterNormalTabletFragment.getName(fragment)));
                nameValuePairs.add(new BasicNameValuePair("surname", RegisterNormalTabletFragment.getSurname(fragment)));
                nameValuePairs.add(new BasicNameValuePair("email", RegisterNormalTabletFragment.getEmail(fragment)));
                nameValuePairs.add(new BasicNameValuePair("facebook", "1"));
                // Only an exact "male" is sent as "Hombre"; any other gender string is sent as
                // "Mujer".
                if ((RegisterNormalTabletFragment.getGender(fragment)).equals("male")) {
                    nameValuePairs.add(new BasicNameValuePair("genre",
                            "Hombre"));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("genre",
                            "Mujer"));
                }
            } else {
                nameValuePairs.add(new BasicNameValuePair("facebook", "0"));
            }
            // The form body is encoded as UTF-8.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = httpclient.execute(httppost);
            // The body is read inside try, before finally shuts the connection manager down and
            // releases the connection.
            responseBody = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException ignored) {
            // Protocol and I/O failures both report an internal error and return "" rather than
            // null, so onPostExecute still shows a toast.
            RegisterNormalTabletFragment.setResultCode(fragment, 4);
            return "";
        } catch (IOException ignored) {
            RegisterNormalTabletFragment.setResultCode(fragment, 4);
            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        // Reached only after execute succeeded, so response is set here.
        StatusLine responseStatus = response.getStatusLine();
        // A status equal to getSuccessCode yields code 1, and onPostExecute parses the body; a
        // status that matches none of the four codes leaves the stored code unchanged.
        if (responseStatus.getStatusCode() == RegisterNormalTabletFragment.getSuccessCode(fragment)) {
            RegisterNormalTabletFragment.setResultCode(fragment, 1);
        } else if (responseStatus.getStatusCode() == RegisterNormalTabletFragment.getParamsErrorCode(fragment)) {
            RegisterNormalTabletFragment.setResultCode(fragment, 2);
        } else if (responseStatus.getStatusCode() == RegisterNormalTabletFragment.getUserExistsCode(fragment)) {
            RegisterNormalTabletFragment.setResultCode(fragment, 3);
        } else if (responseStatus.getStatusCode() == RegisterNormalTabletFragment.getInternalErrorCode(fragment)) {
            RegisterNormalTabletFragment.setResultCode(fragment, 4);
        }
        return responseBody;
    }
}
