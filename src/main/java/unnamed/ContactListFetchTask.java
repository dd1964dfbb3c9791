/*
 * Downloads the user's chat contact list in the background, then either opens ChatActivity or
 * refreshes the list already shown. onPreExecute shows a blocking progress dialog and reads the
 * API key and device id from default shared preferences. sendRequest issues the GET and records a
 * result code. onPostExecute dismisses the dialog and stores the list JSON and an isAdmin flag,
 * then refreshes through ChatHost or starts ChatActivity with a user type extra. BanUserTask
 * starts this task in refresh mode after a ban change.
 */
package unnamed;

import android.app.Activity;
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

public final class ContactListFetchTask extends AsyncTask {
    private String apiKey;
    private int badRequestStatus = 400;
    private String contactsUrl = "https://www.chatapp.example/api/chat/users/user/";
    Context context;
    private String deviceId;
    private int forbiddenStatus = 403;
    private int notFoundStatus = 404;
    private int okStatus = 200;
    private SharedPreferences preferences;
    ProgressDialog progressDialog;
    // When set, only the list shown in ChatActivity is refreshed instead of opening it
    private boolean refreshOnly = false;
    // 1: success, 2: bad request, 3: forbidden, 4: not found
    private int resultCode = 0;

    @Override
    protected final Object doInBackground(Object... params) {
        return sendRequest();
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        String result = (String) resultObject;
        super.onPostExecute(result);
        this.progressDialog.dismiss();
        Intent mainIntent = new Intent();
        // The editor is created for every outcome but committed only in the 200 and 403 branches.
        SharedPreferences.Editor editor = this.preferences.edit();
        switch (this.resultCode) {
            case 1:
                // A 200 stores the JSON body under "jsonChatContactList" and marks the user as
                // admin.
                editor.putString("jsonChatContactList", result);
                editor.putBoolean("isAdmin", true);
                editor.commit();
                if (this.refreshOnly) {
                    // No host once the chat was left while the list loaded
                    ChatHost host = ChatHost.of(this.context);
                    if (host != null)
                        host.refreshContactList();
                    return;
                }
                mainIntent.setClass(this.context, ChatActivity.class);
                // A 200 opens the chat as "admin", and the 403 branch below opens it as "user".
                // Outside refresh mode the cast requires context to be an Activity.
                mainIntent.putExtra("tipoUsuario", "admin");
                ((Activity) this.context).startActivity(mainIntent);
                return;
            case 2:
                Toast.makeText(this.context, result, Toast.LENGTH_LONG).show();
                return;
            case 3:
                // A 403 is not shown as an error. It clears isAdmin and leaves the stored list
                // untouched, since the body is not read, and the chat still opens for a plain
                // user.
                editor.putBoolean("isAdmin", false);
                editor.commit();
                if (this.refreshOnly) {
                    // No host once the chat was left while the list loaded
                    ChatHost host = ChatHost.of(this.context);
                    if (host != null)
                        host.refreshContactList();
                    return;
                }
                mainIntent.setClass(this.context, ChatActivity.class);
                mainIntent.putExtra("tipoUsuario", "user");
                ((Activity) this.context).startActivity(mainIntent);
                return;
            case 4:
                // A 404 shows the server's body, as a 400 does.
                Toast.makeText(this.context, result, Toast.LENGTH_LONG).show();
                return;
            default:
                // resultCode 0, from exceptions or unhandled statuses, shows the generic internal
                // error.
                Toast.makeText(this.context, R.string.error_interno, Toast.LENGTH_LONG).show();
                return;
        }
    }

    public ContactListFetchTask(Context context) {
        this.context = context;
    }

    /**
     * Selects refresh mode; the byte value itself is not read.
     */
    public ContactListFetchTask(Context context, byte b) {
        this.context = context;
        this.refreshOnly = true;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setTitle(this.context.getResources().getString(R.string.procesando_informacion_));
        this.progressDialog.setMessage(this.context.getResources().getString(R.string.cargando_));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // Preferences are loaded here on the UI thread before doInBackground runs, so both
        // sendRequest and onPostExecute rely on onPreExecute having run.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.apiKey = this.preferences.getString("X-API-KEY", "");
        this.deviceId = this.preferences.getString("id_device", "");
    }

    private String sendRequest() {
        HttpClient httpclient = new DefaultHttpClient();
        // The contact list path is the base URL followed directly by the device id.
        HttpGet httpGet = new HttpGet(this.contactsUrl + this.deviceId);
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
                return result;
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
