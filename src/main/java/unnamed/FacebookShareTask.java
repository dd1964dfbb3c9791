/*
 * Posts a share record to the backend on a background thread and, back on the main thread, may
 * open SharedDialog with the points awarded. Callers set the context, network and message before
 * execute(). doInBackground hands the response body to onPostExecute only on HTTP 200 and returns
 * null otherwise, which ends the task with nothing shown. The params given to execute are not
 * read.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.ui.SharedDialog;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a share to the backend: the network ("FB" or "TW"), the notification shared and a message, for the user of
 * pref id_device. When the share earns the user points (the first of a notification on a network), SharedDialog shows
 * the user's points.
 */
public class FacebookShareTask extends AsyncTask<String, Void, String> {

    static final String SHARE_URL = "http://www.app-backend.example/api/social/share";

    Context context;
    String network;
    String notificationId;
    String message;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected String doInBackground(String... params) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(SHARE_URL);
        // The API key and the device id below both come from the default shared preferences, so
        // they must be stored before the task runs.
        httppost.setHeader("X-API-KEY", preferences.getString("X-API-KEY", ""));
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("idDevice", preferences.getString("id_device", "")));
            nameValuePairs.add(new BasicNameValuePair("network", network));
            // A null notification id or message is sent as an empty field rather than as the text
            // null.
            nameValuePairs.add(new BasicNameValuePair("idNotification", notificationId == null ? "" : notificationId));
            nameValuePairs.add(new BasicNameValuePair("message", message == null ? "" : message));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            // The body is read before the status is checked, so the entity is consumed on every
            // response. A non-200 reply still yields null.
            String body = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return body;
            }
        } catch (IOException e) {
            // Network and encoding failures are logged and fall through to null, so no dialog
            // appears.
            AppLogger.log(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            return;
        }
        try {
            // This expects a body shaped like {"result":{"pointsAdded":true,"points":...}}. A
            // missing key throws JSONException, which is logged, and nothing is shown.
            JSONObject share = new JSONObject(result).getJSONObject("result");
            if (share.getBoolean("pointsAdded")) {
                Intent points = new Intent(context, SharedDialog.class);
                points.putExtra("Points", share.getString("points"));
                // NEW_TASK is needed because the stored context may not be an activity.
                points.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(points);
            }
        } catch (JSONException e) {
            AppLogger.log(e);
        }
    }
}
