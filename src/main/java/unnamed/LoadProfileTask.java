/*
 * Fetches the user's profile by posting stored credentials and device details to the first URL
 * given to execute, then fills the profile fragment's name and email fields from the JSON reply.
 * postRequest runs on the background thread, sets resultCode from the connection check and the
 * HTTP status, and returns the body. onPostExecute acts only on code 1, parsing the body and
 * passing the JSON object to populateProfile.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;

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
import org.json.JSONObject;

/**
     * Tarea asincrona que obtiene el objeto de perfil del usuario desde el webservice
     */
    public final class LoadProfileTask extends AsyncTask {

        private boolean cancelled = false;
        /**
         * 1 for HTTP 200, 2 for 400, 3 for 401, 4 for any other status, 5 when offline; it stays 0
         * if the fragment was not attached or the request threw.
         */
        private int resultCode = 0;
        private int okStatusCode = HttpStatus.SC_OK;
        private int unauthorizedStatusCode = HttpStatus.SC_UNAUTHORIZED;
        private int badRequestStatusCode = HttpStatus.SC_BAD_REQUEST;
        final PerfilTabletFragment fragment;

        public LoadProfileTask(PerfilTabletFragment fragment) {
            this.fragment = fragment;
        }

        public final void cancel() {
            this.cancelled = false;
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
                // Only code 1 has a case, so the other codes end without any message, including
                // the offline text stored for code 5.
                switch (resultCode) {
                    case 1:
                        try {
                            // name, surname and email are read in order, and a missing key throws
                            // into the catch; e.g. a reply without email still sets the name field
                            // but skips the email and populateProfile.
                            JSONObject profileJSON = new JSONObject(result);
                            String userName = profileJSON.getString("name");
                            String userSurname = profileJSON.getString("surname");
                            // Name and surname are joined with one space, e.g. A and B show as A
                            // B.
                            PerfilTabletFragment.getNameField(fragment).setText(userName + " " + userSurname);

                            String email = profileJSON.getString("email");
                            PerfilTabletFragment.getEmailField(fragment).setText(email);
                            fragment.populateProfile(profileJSON);
                        } catch (Exception e) {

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
            httppost.addHeader("X-API-KEY", PerfilTabletFragment.getApiKey(fragment));

            String result = "";
            // isAdded is read once on the background thread; when false no request is made, the
            // result is empty and the code stays 0.
            Boolean fragmentAdded = fragment.isAdded();

            try {
                if (fragmentAdded) {

                    if (!NetworkUtils.isConnected(fragment.getActivity())) {
                        this.resultCode = 5;
                        result = "No dispone de conexión a internet";
                    } else {
                        // Five UTF-8 form fields are sent: the stored email and password with
                        // empty defaults, the configured advertiser id as text, the device XID and
                        // a fixed platform value.
                        List<NameValuePair> nameValuePairs = new ArrayList(2);
                        nameValuePairs.add(new BasicNameValuePair("email", PerfilTabletFragment.getPrefs(fragment).getString("emailRegistro", "")));
                        nameValuePairs.add(new BasicNameValuePair("password", PerfilTabletFragment.getPrefs(fragment).getString("password", "")));
                        nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(AppConfig.getInstance(fragment.getActivity()).advertiserId)));
                        nameValuePairs.add(new BasicNameValuePair("XID", DeviceUtils.getXid(fragment.getActivity())));
                        nameValuePairs.add(new BasicNameValuePair("platform", "Android"));

                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                        HttpResponse response = httpclient.execute(httppost);
                        result = EntityUtils.toString(response.getEntity());

                        StatusLine status = response.getStatusLine();

                        // The status is compared with the HttpStatus constants kept in the fields
                        // above.
                        if (status.getStatusCode() == okStatusCode) {
                            this.resultCode = 1;
                        } else if (status.getStatusCode() == badRequestStatusCode) {
                            this.resultCode = 2;
                        } else if (status.getStatusCode() == unauthorizedStatusCode) {
                            this.resultCode = 3;
                        } else {
                            this.resultCode = 4;
                        }
                    }
                }

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            // After a protocol or I/O failure the code keeps its earlier value, normally 0, so
            // onPostExecute does nothing.
            return result;
        }
    }
