/*
 * Fetches one contact's profile in the background and hands it to the chat host for display.
 * onPreExecute shows a blocking progress dialog and loads the API key and device id from default
 * shared preferences. sendRequest issues the GET and records a result code. On success,
 * onPostExecute dismisses the dialog, stores the profile JSON, copies the contact's id, banned
 * flag and platform into ChatActivity's shared fields and calls showProfile.
 * ContactProfileClickListener starts it when a contact's info icon is tapped.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.IOException;

import net.bridario.core.v2.chat.ChatActivity;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class ProfileFetchTask extends AsyncTask {
    private String apiKey;
    private int badRequestStatus = 400;
    private String bannedFlag;
    private String contactId;
    private String contactName;
    Context context;
    private int forbiddenStatus = 403;
    private int notFoundStatus = 404;
    private int okStatus = 200;
    private String platform;
    private SharedPreferences preferences;
    ProgressDialog progressDialog;
    private String profileUrl = "https://www.chatapp.example/api/chat/profile/user/";
    // 1: success, 2: bad request, 3: forbidden, 4: not found
    private int resultCode = 0;
    private String userId;

    @Override
    protected final Object doInBackground(Object... params) {
        return sendRequest();
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        // The result is the response body for 200, 400, 403 and 404, and null otherwise.
        String result = (String) resultObject;
        super.onPostExecute(result);
        this.progressDialog.dismiss();
        Intent mainIntent = new Intent();
        switch (this.resultCode) {
            case 1:
                // The JSON is saved under "jsonInfoChatProfile" and committed before showProfile
                // runs, so it is stored by the time the profile is shown.
                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putString("jsonInfoChatProfile", result);
                editor.commit();
                // These shared fields are set only on success, so a failed fetch leaves the
                // previously selected contact's values in place.
                ChatActivity.selectedContactId = this.contactId;
                ChatActivity.selectedContactBanned = this.bannedFlag;
                ChatActivity.selectedContactPlatform = this.platform;
                ChatHost.of(this.context).showProfile(result);
                return;
            // 400, 403 and 404 each show the server's body as a long toast.
            case 2:
                Toast.makeText(this.context, result, Toast.LENGTH_LONG).show();
                return;
            case 3:
                Toast.makeText(this.context, result, Toast.LENGTH_LONG).show();
                return;
            case 4:
                Toast.makeText(this.context, result, Toast.LENGTH_LONG).show();
                return;
            default:
                // Exceptions and unhandled statuses leave resultCode 0 and show the generic
                // internal error.
                Toast.makeText(this.context, R.string.error_interno, Toast.LENGTH_LONG).show();
                return;
        }
    }

    public ProfileFetchTask(Context context, String contactName, String contactId, String userBannedStatus, String contactPlatform) {
        this.context = context;
        this.contactName = contactName;
        this.contactId = contactId;
        this.bannedFlag = userBannedStatus;
        this.platform = contactPlatform;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setTitle(this.context.getResources().getString(R.string.procesando_informacion_));
        this.progressDialog.setMessage(this.context.getResources().getString(R.string.cargando_));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.apiKey = this.preferences.getString("X-API-KEY", "");
        // The device id from preferences fills the user slot of the profile path.
        this.userId = this.preferences.getString("id_device", "");
    }

    private String sendRequest() {
        HttpClient httpclient = new DefaultHttpClient();
        // The path is the base URL, the device id, "/friend/" and the contact id; the API key goes
        // in a header.
        HttpGet httpGet = new HttpGet(this.profileUrl + this.userId + "/friend/" + this.contactId);
        httpGet.addHeader("X-API-KEY", this.apiKey);
        String result = null;
        try {
            HttpResponse response = httpclient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == this.okStatus) {
                this.resultCode = 1;
                return EntityUtils.toString(response.getEntity());
            } else if (statusLine.getStatusCode() == this.badRequestStatus) {
                this.resultCode = 2;
                return EntityUtils.toString(response.getEntity());
            } else if (statusLine.getStatusCode() == this.forbiddenStatus) {
                this.resultCode = 3;
                return EntityUtils.toString(response.getEntity());
            } else if (statusLine.getStatusCode() != this.notFoundStatus) {
                return result;
            } else {
                this.resultCode = 4;
                return EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            return result;
        } catch (IOException e) {
            return result;
        }
    }
}
