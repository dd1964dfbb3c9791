/*
 * Fetches an API key with a form POST on a background thread and, when the reply is HTTP 200,
 * stores the "key" value from the JSON body in shared preferences. requestApiKey runs inside
 * doInBackground and records the outcome in resultCode, which onPostExecute reads on the main
 * thread to decide whether to act. After saving the key it may start push registration, and it
 * starts an AnalyticsTask carrying the last known location while "is_first_install_analytics" is
 * false. Both constructors supply the context and the preferences the task reads and writes, from
 * either the splash screen or the tablet main screen.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.SplashActivity;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiKeyTask extends AsyncTask<String, Void, String> {
    private String apiKey;
    final Context context;
    final SharedPreferences preferences;
    private boolean initialized;
    /**
     * Starts at 0 and stays 0 if the request fails; a read reply sets it to 1 for HTTP 200 and 2
     * for any other status. onPostExecute acts only on 1, so a failed request or a non-200 reply
     * stores nothing.
     */
    int resultCode;

    public ApiKeyTask(SplashActivity activity) {
        this.initialized = false;
        this.apiKey = "";
        this.resultCode = 0;
        this.context = activity;
        this.preferences = activity.preferences;
    }

    public ApiKeyTask(MainActivityTablet main) {
        this.apiKey = "";
        this.context = main;
        this.preferences = MainActivityTablet.getPrefs(main);
    }

    protected final void onPreExecute() {
        super.onPreExecute();
    }

    protected final String doInBackground(String... params) {
        return requestApiKey(params);
    }

    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            switch (this.resultCode) {
                case 1:
                    try {
                        // A body without a string "key" leaves apiKey at its initial value, and
                        // that value is still written below.
                        this.apiKey = new JSONObject(result).getString("key");
                    } catch (JSONException e) {
                    }
                    SharedPreferences.Editor prefsEditor = this.preferences.edit();
                    prefsEditor.putString("X-API-KEY", this.apiKey);
                    PreferencesUtils.apply(prefsEditor);
                    // Push registration starts here only when no "ralnevan" value is stored yet.
                    if (this.preferences.getString("ralnevan", "").equals("")) {
                        SplashActivity.registerGcm(this.context);
                    }
                    // Catching every exception keeps a failing location lookup or analytics start
                    // from escaping onPostExecute on the main thread; the key has already been
                    // saved by this point.
                    try {
                        LatLng lastLocation = SplashActivity.getLastKnownLatLng(this.context);
                        if (!this.preferences.getBoolean("is_first_install_analytics", false)) {
                            AnalyticsTask installTask = new AnalyticsTask();
                            installTask.context = this.context;
                            installTask.connected = NetworkUtils.getConnectionStatus(this.context);
                            // Without a known location, the analytics task gets empty strings
                            // instead of coordinates.
                            if (lastLocation == null) {
                                installTask.latitude = "";
                                installTask.longitude = "";
                            } else {
                                installTask.latitude = String.valueOf(lastLocation.latitude);
                                installTask.longitude = String.valueOf(lastLocation.longitude);
                            }
                            installTask.execute(new String[0]);
                        }
                    } catch (Exception e) {
                    }
                default:
            }
        }
    }

    private String requestApiKey(String... urls) {
        HttpClient httpclient = new DefaultHttpClient();
        // urls[0] is the endpoint, so execute must be given at least one URL.
        HttpPost httpPost = new HttpPost(urls[0]);
        httpPost.addHeader("X-API-KEY", "YOUR_API_KEY");
        String jsonResult = "";
        try {
            String id = this.preferences.getString("id", "");
            List<NameValuePair> nvps = new ArrayList(2);
            nvps.add(new BasicNameValuePair("idAdvertiser", id));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            // This is a blocking call, which is why it runs only from doInBackground. The body is
            // read whatever the status, so an error body also reaches onPostExecute, but with
            // resultCode 2.
            HttpResponse response = httpclient.execute(httpPost);
            jsonResult = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() == 200) {
                this.resultCode = 1;
            } else {
                this.resultCode = 2;
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return jsonResult;
    }
}
