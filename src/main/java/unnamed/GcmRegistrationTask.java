/*
 * Obtains a GCM registration id for PushRegistrar.SENDER_ID off the main thread. It posts that id,
 * the advertiser id from pref id and the platform name to the backend. On HTTP 200 it stores and
 * returns the id. Any other status, or an IOException, returns null and stores nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Registers the app with GCM and tells the backend the registration id; the id is kept in pref
 * {@code pref_registration_id} once the backend has it, so a failed attempt is made again later.
 */
public final class GcmRegistrationTask extends AsyncTask<Void, Void, String> {
    static final String REGISTER_URL = "http://www.backend.example/api/gcm/register";
    final Context context;

    public GcmRegistrationTask(Context context) {
        this.context = context;
    }

    protected final String doInBackground(Void... params) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // register() blocks on the network, which is why this runs in doInBackground. It
            // throws IOException when registration fails.
            String registrationId = GoogleCloudMessaging.getInstance(context).register(PushRegistrar.SENDER_ID);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(REGISTER_URL);
            httpPost.addHeader("X-API-KEY", prefs.getString("X-API-KEY", ""));
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
            nvps.add(new BasicNameValuePair("idAdvertiser", prefs.getString("id", "")));
            nvps.add(new BasicNameValuePair("registrationId", registrationId));
            nvps.add(new BasicNameValuePair("platform", "android"));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost);
            // The body is read and discarded to consume the entity. The outcome rests on the
            // status code alone.
            EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() == 200) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pref_registration_id", registrationId);
                // The returned id becomes the task's result; this class adds no onPostExecute.
                PreferencesUtils.apply(editor);
                return registrationId;
            }
        } catch (IOException e) {
            // A registration or network failure is logged, not rethrown, and the task yields null.
            AppLogger.log(e);
        }
        return null;
    }
}
