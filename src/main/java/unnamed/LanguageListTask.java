/*
 * Downloads the language list with a form POST for the splash screen and caches it in shared
 * preferences under "language_list". fetchLanguageList runs on the background thread and sets
 * resultCode. onPostExecute then stores the body on HTTP 200 and an empty string on any other
 * status. When the request failed and resultCode stayed 0, it leaves the cached value alone.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public final class LanguageListTask extends AsyncTask<String, Void, String> {
    final SplashActivity activity;
    private String languageList;
    int resultCode;

    public LanguageListTask(SplashActivity activity) {
        this.languageList = "";
        this.resultCode = 0;
        this.activity = activity;
    }

    protected final String doInBackground(String... params) {
        return fetchLanguageList(params);
    }

    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        switch (this.resultCode) {
            case 1:
                SharedPreferences.Editor prefsEditor = this.activity.preferences.edit();
                // A body containing "<table" is not kept as a list; it is replaced by an empty
                // string, the same as for a non-200 reply.
                if (!result.contains("<table")) {
                    prefsEditor.putString("language_list", result);
                } else {
                    prefsEditor.putString("language_list", "");
                }
                // commit writes synchronously on the main thread, unlike the
                // PreferencesUtils.apply helper used by the other tasks.
                prefsEditor.commit();
                break;
            case 2:
                SharedPreferences.Editor prefsEditor2 = this.activity.preferences.edit();
                prefsEditor2.putString("language_list", "");
                prefsEditor2.commit();
                break;
            default:
        }
    }

    private String fetchLanguageList(String... urls) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urls[0]);
        httpPost.addHeader("X-API-KEY", "YOUR_API_KEY");
        String jsonResult = "";
        try {
            // The advertiser id comes from the "id" preference and is sent empty when none is
            // stored.
            String id = this.activity.preferences.getString("id", "");
            List<NameValuePair> nameValuePairs = new ArrayList(2);
            nameValuePairs.add(new BasicNameValuePair("idAdvertiser", id));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost);
            jsonResult = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() == 200) {
                this.resultCode = 1;
            } else {
                this.resultCode = 2;
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            // Only I/O errors are logged. Either error leaves resultCode at 0 and the returned
            // body as an empty string.
            e.printStackTrace();
        }
        return jsonResult;
    }
}
