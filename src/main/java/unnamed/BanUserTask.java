/*
 * Bans or unbans a chat contact on the server in the background, then reports the outcome. The
 * constructor picks the ban or unban endpoint from the contact's current flag. onPreExecute shows
 * a blocking progress dialog and reads the API key and device id from default shared preferences,
 * and sendRequest issues the GET and records a result code. onPostExecute dismisses the dialog and
 * acts on that code; a success updates ChatActivity's shared banned flag and starts a contact list
 * refresh.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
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

public final class BanUserTask extends AsyncTask {
    private String bannedFlag;
    private String apiKey;
    private int badRequestStatus = 400;
    private String deviceId;
    private int forbiddenStatus = 403;
    Context context;
    private String friendId;
    private int okStatus = 200;
    private SharedPreferences preferences;
    ProgressDialog progressDialog;
    // 1: success, 2: bad request, 3: forbidden
    private int resultCode = 0;
    private String url;

    @Override
    protected final Object doInBackground(Object... params) {
        return sendRequest();
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        // The background result is the response body, or null when the request failed or returned
        // an unhandled status.
        String result = (String) resultObject;
        super.onPostExecute(result);
        this.progressDialog.dismiss();
        // sendRequest writes resultCode on the worker thread, and it is read here after
        // doInBackground has returned. The value 0 covers exceptions and any status other than
        // 200, 400 and 403.
        switch (this.resultCode) {
            case 1:
                // Both the toast and the new flag value are chosen from the URL picked at
                // construction, not from the response body.
                if (this.url.equals("https://www.chatapp.example/api/chat/ban/user/")) {
                    Toast.makeText(this.context, R.string.usuario_bloqueado_correctamente, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.context, R.string.usuario_desbloqueado_correctamente, Toast.LENGTH_SHORT).show();
                }
                if (this.url.equals("https://www.chatapp.example/api/chat/ban/user/")) {
                    ChatActivity.selectedContactBanned = "1";
                } else {
                    ChatActivity.selectedContactBanned = "0";
                }
                // The byte constructor puts ContactListFetchTask in refresh mode, so the list
                // reloads instead of starting a new ChatActivity.
                new ContactListFetchTask(this.context, (byte) 0).execute(new String[0]);
                return;
            case 2:
                // For 400 and 403 the server's response body is shown as the message.
                Toast.makeText(this.context, result, Toast.LENGTH_LONG).show();
                return;
            case 3:
                Toast.makeText(this.context, result, Toast.LENGTH_LONG).show();
                return;
            default:
                Toast.makeText(this.context, R.string.error_interno, Toast.LENGTH_LONG).show();
                return;
        }
    }

    public BanUserTask(Context context, String friendId, String bannedFlag) {
        this.context = context;
        this.friendId = friendId;
        this.bannedFlag = bannedFlag;
        // Flag "0" means the contact is not banned yet, so the ban endpoint is used; any other
        // value selects unban. A null flag throws a NullPointerException here.
        if (this.bannedFlag.equals("0")) {
            this.url = "https://www.chatapp.example/api/chat/ban/user/";
        } else {
            this.url = "https://www.chatapp.example/api/chat/unban/user/";
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setTitle(this.context.getResources().getString(R.string.procesando_informacion_));
        this.progressDialog.setMessage(this.context.getResources().getString(R.string.cargando_));
        // The user cannot dismiss the dialog; only onPostExecute closes it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // These values are read here on the UI thread, before doInBackground runs, so sendRequest
        // sees them.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.apiKey = this.preferences.getString("X-API-KEY", "");
        this.deviceId = this.preferences.getString("id_device", "");
    }

    private String sendRequest() {
        HttpClient httpclient = new DefaultHttpClient();
        // The path is the endpoint followed by the device id, "/friend/" and the contact id, with
        // the API key sent as a header.
        HttpGet httpGet = new HttpGet(this.url + this.deviceId + "/friend/" + this.friendId);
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
            } else if (statusLine.getStatusCode() != this.forbiddenStatus) {
                return result;
            } else {
                this.resultCode = 3;
                return EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            return result;
        } catch (IOException e) {
            return result;
        }
    }
}
