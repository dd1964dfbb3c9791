/*
 * doInBackground posts the form fields to, type and msg to the chat server's send URL for this
 * device. It parses the JSON reply into a ChatMessage and stores it through LoadMessagesTask
 * before returning it. onPostExecute then shows a toast on failure, or otherwise passes a
 * one-element list to show. Subclasses replace show to reach a different room. Only the phone
 * constructor sets fragment, and the base show depends on it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import net.bridario.core.v2.chat.fragments.ChatRoomFragment;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a message of the phone room ("text", or "image" with the photo as Base64 JPEG), stores what the server
 * returns and appends it to the room.
 */
public class SendTextTask extends AsyncTask<String, Void, ChatMessage> {
    /**
     * Stays null when the package constructor is used, so that path needs an overriding show.
     */
    private ChatRoomFragment fragment;
    final Context context;
    final String remote;
    final String msg;
    final String type;

    public SendTextTask(ChatRoomFragment fragment, Context context, String msg, String type) {
        // The recipient is the phone fragment's remote user device.
        this(context, ChatRoomFragment.getRemoteUserDevice(fragment), msg, type);
        this.fragment = fragment;
    }

    SendTextTask(Context context, String remote, String msg, String type) {
        // Keeps only the application context, which the toast in onPostExecute can still use after
        // the screen has closed.
        this.context = context.getApplicationContext();
        this.remote = remote;
        this.msg = msg;
        this.type = type;
    }

    @Override
    protected ChatMessage doInBackground(String... params) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty id_device preference produces a URL that ends in "send/user/".
        HttpPost request = new HttpPost(LoadMessagesTask.CHAT_URL + "send/user/" + prefs.getString("id_device", ""));
        request.addHeader("X-API-KEY", prefs.getString("X-API-KEY", ""));
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("to", remote));
        form.add(new BasicNameValuePair("type", type));
        form.add(new BasicNameValuePair("msg", msg));
        try {
            request.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(request);
            // Any status other than 200 returns null, which makes onPostExecute show the "not
            // sent" toast.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            ChatMessage message = LoadMessagesTask.parse(new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")));
            // The message is stored on the worker thread before it is handed to the UI thread.
            LoadMessagesTask.insert(context, message);
            return message;
        } catch (Exception e) {
            AppLogger.log(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ChatMessage message) {
        // Both a non-200 reply and any exception from the request, the parse or the insert end up
        // here.
        if (message == null) {
            Toast.makeText(context, R.string.chat_mensaje_no_enviado, Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<ChatMessage> sent = new ArrayList<ChatMessage>();
        sent.add(message);
        show(sent);
    }

    /**
     * Uses fragment, so it needs the phone constructor unless a subclass overrides it.
     */
    void show(ArrayList<ChatMessage> sent) {
        fragment.refreshMessages(LoadMessagesTask.unseen(sent, fragment.messageIndexById));
        LoadMessagesTask.scrollDown(ChatRoomFragment.getChatContainer(fragment));
    }
}
