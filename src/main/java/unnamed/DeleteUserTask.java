/*
 * Posts the stored device id, with an API key header from the fragment, to the first URL given to
 * execute, and reacts to the outcome on the main thread. postRequest runs in the background,
 * stores a code in resultCode and returns the response body; onPostExecute switches on that code.
 * Code 1 blanks the saved login and registration preferences and asks the MainActivityTablet host
 * to refresh its login state and show its welcome screen. Code 2 shows the server's message, and
 * code 3 shows a generic internal-error toast.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;
import net.bridario.uctl8479id4300.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

/**
     * Tarea asincrona que envia la peticion de baja del usuario al webservice
     */
    public final class DeleteUserTask extends AsyncTask {

        private boolean cancelled = false;
        /**
         * Written by postRequest on the background thread and read in onPostExecute: 0 unset, 1
         * for HTTP 200, 2 for 400 or 503, 3 for a protocol or I/O failure.
         */
        int resultCode = 0;
        final PerfilTabletFragment fragment;

        public DeleteUserTask(PerfilTabletFragment fragment) {
            this.fragment = fragment;
        }

        public final void cancel() {
            this.cancelled = true;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object... urls) {
            return postRequest((String[]) urls);
        }

        @Override
        protected final void onPostExecute(Object resultado) {
            String result = (String) resultado;

            super.onPostExecute(result);

            if (result != null) {
                // Code 0 matches no case, so any other status, e.g. 404, ends with no message.
                switch (resultCode) {
                    case 1:
                        // Each case checks isAdded because the fragment may be detached by the
                        // time the request returns, and getActivity then gives null.
                        if (fragment.isAdded()) {
                            Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.gracias_optout), Toast.LENGTH_SHORT).show();
                            // Session and registration values are overwritten with false or empty
                            // strings rather than removed, so later reads get these blanks instead
                            // of their defaults.
                            SharedPreferences.Editor sharedPrefsEditor = PerfilTabletFragment.getPrefs(fragment).edit();
                            sharedPrefsEditor.putBoolean("is_user_logged", false);
                            sharedPrefsEditor.putBoolean("is_user_registered", false);

                            sharedPrefsEditor.putString("password", "");
                            sharedPrefsEditor.putString("X-API-KEY", "");
                            sharedPrefsEditor.putString("id_device", "");

                            sharedPrefsEditor.putString("usuarioRegistro", "");
                            sharedPrefsEditor.putString("apellidoRegistro", "");
                            sharedPrefsEditor.putString("emailRegistro", "");
                            sharedPrefsEditor.putString("xid", "");
                            sharedPrefsEditor.putString("idRegistro", "");

                            sharedPrefsEditor.putString("udid", "");
                            sharedPrefsEditor.putBoolean("user_logged_fb", false);

                            // All edits above are saved together through this one
                            // PreferencesUtils.apply call.
                            PreferencesUtils.apply(sharedPrefsEditor);

                            ((MainActivityTablet) fragment.getActivity()).refreshLoginState();
                            ((MainActivityTablet) fragment.getActivity()).showWelcomeFragment();
                        }
                        break;

                    case 2:
                        if (fragment.isAdded()) {
                            // The body is cleaned in steps: quotes stripped, whitespace trimmed,
                            // HTML decoded twice, then Java escapes undone; e.g. "A &amp; B"
                            // becomes A & B.
                            String errorMessage = result.replace("\"", "");
                            errorMessage = errorMessage.trim();
                            errorMessage = Html.fromHtml(errorMessage).toString();
                            Toast.makeText(fragment.getActivity(), StringEscapeUtils.unescapeJava(Html.fromHtml(errorMessage).toString()), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 3:
                        if (fragment.isAdded()) {
                            Toast.makeText(fragment.getActivity(), R.string.error_interno, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }

        /**
         * Realiza la peticion POST al servicio REST
         */
        private String postRequest(String... urls) {
            HttpClient httpclient = new DefaultHttpClient();
            // Creamos un objeto HttpPost para hacer una peticion POST
            HttpPost httppost = new HttpPost(urls[0]);
            httppost.setHeader("X-API-KEY", PerfilTabletFragment.getApiKey(fragment));

            String result = "";
            try {
                // Only the device id is sent, as a UTF-8 form field named id, read from
                // preferences with an empty default.
                List<NameValuePair> nameValuePairs = new ArrayList(2);
                nameValuePairs.add(new BasicNameValuePair("id", PerfilTabletFragment.getPrefs(fragment).getString("id_device", "")));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                // The body is read before the status is checked, so a 400 or 503 still returns its
                // text for case 2 to show.
                result = EntityUtils.toString(response.getEntity());

                StatusLine status = response.getStatusLine();

                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    this.resultCode = 1;
                } else if (status.getStatusCode() == HttpStatus.SC_BAD_REQUEST || status.getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
                    this.resultCode = 2;
                }

            } catch (ClientProtocolException e) {
                // Both failures map to 3 and result stays empty, so onPostExecute still reaches
                // the switch.
                this.resultCode = 3;
            } catch (IOException e) {
                this.resultCode = 3;
            }
            return result;
        }
    }
