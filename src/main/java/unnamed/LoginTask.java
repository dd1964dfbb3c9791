/*
 * Sends the login form of LoginTabletFragment to the URL given to execute and acts on the HTTP
 * status. onPreExecute shows a progress dialog kept on the fragment, and doInBackground posts the
 * form and records the status code. onPostExecute dismisses the dialog, then either stores the
 * returned user in the fragment's preferences and moves to the logged-in screen, or shows a toast
 * for the failure. The e-mail and password are read from the fragment when the task is built, so
 * later edits to the form do not change a running login.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.LoginTabletFragment;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Checks the e-mail and password of LoginTabletFragment with the backend. Accepted: the user's prefs are stored as a
 * registration stores them, then the tablet's menu shows the logged-in state and its welcome screen returns (a phone
 * goes to its main screen). A wrong e-mail or password shows its message.
 */
public final class LoginTask extends AsyncTask<String, Void, String> {

    final LoginTabletFragment fragment;
    private final Activity activity;
    private final String email, password;
    /**
     * Stays 0 when the request throws, and onPostExecute treats that as no connection.
     */
    private int statusCode = 0;

    public LoginTask(LoginTabletFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.email = LoginTabletFragment.getEmail(fragment);
        this.password = LoginTabletFragment.getPassword(fragment);
    }

    @Override
    protected void onPreExecute() {
        // Kept on the fragment so that onPostExecute can dismiss it.
        fragment.progressDialog = new ProgressDialog(activity);
        fragment.progressDialog.setTitle(R.string.procesando);
        fragment.progressDialog.setMessage(activity.getString(R.string.enviando_));
        fragment.progressDialog.show();
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpClient httpclient = new DefaultHttpClient();
        // urls[0] is the only argument read; execute must be given the login address.
        HttpPost httppost = new HttpPost(urls[0]);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            // The form is encoded as UTF-8, so non-ASCII e-mails and passwords are sent as typed.
            nameValuePairs.add(new BasicNameValuePair("idAdvertiser", AppConfig.getInstance(activity).advertiserId));
            nameValuePairs.add(new BasicNameValuePair("XID", DeviceUtils.getXid(activity)));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            statusCode = response.getStatusLine().getStatusCode();
            // The body is returned for every status; statusCode decides how onPostExecute reads
            // it.
            return EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            // A null result with statusCode 0 is the no-connection case in onPostExecute.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (statusCode == HttpStatus.SC_OK) {
            try {
                // The user sits under "result"; a missing field or a body that is not JSON lands
                // in the catch below and shows the internal-error toast.
                JSONObject user = new JSONObject(result).getJSONObject("result");
                SharedPreferences.Editor editor = LoginTabletFragment.getPreferences(fragment).edit();
                editor.putBoolean("is_user_logged", true);
                editor.putBoolean("is_user_registered", true);
                editor.putBoolean("user_logged_fb", false);
                editor.putString("password", password);
                editor.putString("id_device", user.getString("idUserDevice"));
                editor.putString("usuarioRegistro", user.optString("name"));
                editor.putString("apellidoRegistro", user.optString("surname"));
                // Falls back to the typed e-mail when the answer has none.
                editor.putString("emailRegistro", user.optString("email", email));
                editor.putString("xid", DeviceUtils.getXid(activity));
                editor.putString("udid", NetworkUtils.getUdid(activity));
                PreferencesUtils.apply(editor);
                // On a tablet the current screen stays and only its menu and welcome fragment
                // change; elsewhere the phone main screen replaces this activity.
                if (activity instanceof MainActivityTablet) {
                    ((MainActivityTablet) activity).refreshLoginState();
                    ((MainActivityTablet) activity).showWelcomeFragment();
                } else {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                }
            } catch (Exception e) {
                Toast.makeText(activity, R.string.error_interno, Toast.LENGTH_SHORT).show();
            }
        } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
            Toast.makeText(activity, R.string.login_incorrecto, Toast.LENGTH_SHORT).show();
        } else if (result == null) {
            Toast.makeText(activity, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.error_interno, Toast.LENGTH_SHORT).show();
        }
    }
}
