/*
 * Sends the install report as a URL-encoded form POST in the background, with the header
 * X-API-KEY, advertiser id and udid taken from default prefs and the device. The caller sets
 * context, connected, latitude and longitude before execute, since the request reads them.
 * doInBackground reports success as a Boolean, and onPostExecute, on the UI thread, stores the
 * flag only when that result is true.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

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
 * Reports the app's first install to the backend (connection kind and last known position); once
 * the backend has it, pref {@code is_first_install_analytics} keeps it from being sent again.
 */
public final class AnalyticsTask extends AsyncTask<String, Void, Boolean> {
    static final String INSTALL_URL = "http://www.backend.example/api/analytics/install";

    /**
     * Used by both doInBackground and onPostExecute to reach the default prefs, so it must be set
     * before execute.
     */
    public Context context;
    public String connected;
    public String latitude;
    public String longitude;

    protected final Boolean doInBackground(String... params) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(INSTALL_URL);
        // An empty string is sent when pref "X-API-KEY" has not been stored.
        httpPost.addHeader("X-API-KEY", prefs.getString("X-API-KEY", ""));
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(6);
            nvps.add(new BasicNameValuePair("idAdvertiser", prefs.getString("id", "")));
            nvps.add(new BasicNameValuePair("udid", NetworkUtils.getUdid(context)));
            nvps.add(new BasicNameValuePair("platform", "android"));
            nvps.add(new BasicNameValuePair("connection", connected));
            nvps.add(new BasicNameValuePair("latitude", latitude));
            nvps.add(new BasicNameValuePair("longitude", longitude));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost);
            // The body is read to the end so the entity is consumed, and the text is discarded.
            EntityUtils.toString(response.getEntity());
            // Only status 200 counts as sent, so a 201 or a 500 returns false and the flag stays
            // unset.
            return response.getStatusLine().getStatusCode() == 200;
        } catch (IOException e) {
            // A network or encoding failure is logged and handled like a refused request.
            AppLogger.log(e);
            return false;
        }
    }

    protected final void onPostExecute(Boolean sent) {
        if (sent) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("is_first_install_analytics", true);
            PreferencesUtils.apply(editor);
        }
    }
}
