/*
 * Runs one poll turn of the phone chat room. doInBackground downloads new messages into the chat
 * content provider and then reads back the room's whole stored conversation. On the UI thread,
 * show hands the room only the messages it has no row for, hides the spinner and posts the room's
 * poll runnable again after POLL_DELAY. The static helpers need no fragment, so the tablet
 * subclass can reuse them. The last downloaded id is kept in the default shared preferences,
 * shared by every caller of download.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ScrollView;

import net.bridario.core.v2.chat.fragments.ChatRoomFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One turn of the phone room's poll: downloads the new messages into the chat provider, appends the room's messages it
 * does not show yet, and schedules the next turn.
 */
public class LoadMessagesTask extends AsyncTask<Void, Void, ArrayList<ChatMessage>> {
    static final String CHAT_URL = "http://www.chatapp.example/api/chat/";
    /**
     * Milliseconds from the end of one turn to the next post of the poll runnable.
     */
    static final long POLL_DELAY = 5000;

    private ChatRoomFragment fragment;
    final Context context;
    final String remote;
    final String deviceId;

    public LoadMessagesTask(ChatRoomFragment fragment) {
        // Reads the remote device and this device's id from the fragment at construction, on the
        // calling thread.
        this(fragment.getActivity(), ChatRoomFragment.getRemoteUserDevice(fragment), ChatRoomFragment.getDeviceId(fragment));
        this.fragment = fragment;
    }

    /**
     * Leaves fragment null; a subclass that uses this constructor must override show, the only
     * method that reads fragment.
     */
    LoadMessagesTask(Context context, String remote, String deviceId) {
        // Only the application context is kept, for provider and preference access.
        this.context = context.getApplicationContext();
        this.remote = remote;
        this.deviceId = deviceId;
    }

    @Override
    protected ArrayList<ChatMessage> doInBackground(Void... params) {
        // names is null because the room needs no sender names; remote is passed as the friend, so
        // the server marks this conversation read.
        download(context, remote, null);
        // Returns the room's full stored history; narrowing it to what is new happens in show on
        // the UI thread.
        return conversation(context, remote, deviceId);
    }

    @Override
    protected void onPostExecute(ArrayList<ChatMessage> messages) {
        show(messages);
    }

    void show(ArrayList<ChatMessage> messages) {
        ArrayList<ChatMessage> fresh = unseen(messages, fragment.messageIndexById);
        fragment.refreshMessages(fresh);
        ChatRoomFragment.getLoadingSpinner(fragment).setVisibility(View.GONE);
        if (!fresh.isEmpty()) {
            scrollDown(ChatRoomFragment.getChatContainer(fragment));
        }
        // Posted on every turn, with or without new messages, so polling goes on as long as the
        // runnable stays posted to the handler.
        ChatRoomFragment.getHandler(fragment).postDelayed(ChatRoomFragment.getPollRunnable(fragment), POLL_DELAY);
    }

    /** The messages whose id the room has no row for. */
    static ArrayList<ChatMessage> unseen(ArrayList<ChatMessage> messages, HashMap<String, Integer> shown) {
        ArrayList<ChatMessage> fresh = new ArrayList<ChatMessage>();
        // Keeps the order of messages. Example: ids 7, 8 and 9 with 7 and 8 already shown give
        // just 9.
        for (ChatMessage message : messages) {
            if (!shown.containsKey(message.id)) {
                fresh.add(message);
            }
        }
        return fresh;
    }

    /** Scrolls the room's ScrollView (the container's parent) to its end once laid out. */
    static void scrollDown(View chatContainer) {
        final View parent = (View) chatContainer.getParent();
        // When the container's parent is not a ScrollView, nothing is scrolled.
        if (parent instanceof ScrollView) {
            // Posted, so the scroll happens after the newly added rows are laid out; scrolling at
            // once could stop short of them.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) parent).fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Downloads the messages to and from this device newer than the last one downloaded (prefs "chatLastMessageId") and
     * stores them. With a friend ("" = the business, in user mode) the server marks that conversation read. Returns the
     * messages that were not stored yet; names gets each sender's name.
     */
    static ArrayList<ChatMessage> download(Context context, String friend, Map<String, String> names) {
        ArrayList<ChatMessage> stored = new ArrayList<ChatMessage>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String since = prefs.getString("chatLastMessageId", "0");
        String url = CHAT_URL + "messages/user/" + prefs.getString("id_device", "") + "/since/" + since;
        // A null friend leaves out the query parameter, so nothing is marked read.
        if (friend != null) {
            url += "?friend=" + Uri.encode(friend);
        }
        HttpGet request = new HttpGet(url);
        request.addHeader("X-API-KEY", prefs.getString("X-API-KEY", ""));
        try {
            HttpResponse response = new DefaultHttpClient().execute(request);
            // On any answer other than 200, the saved id stays as it was and nothing is stored.
            if (response.getStatusLine().getStatusCode() != 200) {
                return stored;
            }
            JSONArray items = new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ChatMessage message = parse(item);
                // A message that is already stored is left out of the result, but it still moves
                // since forward and still records its sender's name.
                if (insert(context, message)) {
                    stored.add(message);
                }
                if (names != null) {
                    names.put(message.fromIdUserDevice, item.optString("fromName"));
                }
                // The saved id is that of the last item in the answer, not the largest, so it
                // relies on the server listing messages oldest first.
                since = message.id;
            }
            // Reached only when every item parsed. If one throws, the items stored before it stay
            // in the provider but since is not saved, so the next call downloads them again and
            // insert skips them. commit writes synchronously, which suits the background thread.
            prefs.edit().putString("chatLastMessageId", since).commit();
        } catch (Exception e) {
            AppLogger.log(e);
        }
        return stored;
    }

    static ChatMessage parse(JSONObject item) throws JSONException {
        ChatMessage message = new ChatMessage();
        message.id = item.getString("id");
        message.fromIdUserDevice = item.getString("fromIdUserDevice");
        message.toIdUserDevice = item.getString("toIdUserDevice");
        message.type = item.getString("type");
        message.msg = item.getString("msg");
        message.timestamp = item.getString("timestamp");
        message.isRead = item.optString("isRead", "0");
        return message;
    }

    /** Stores a message; false when its id is stored already. */
    static boolean insert(Context context, ChatMessage message) {
        ContentValues values = new ContentValues();
        // The server's message id becomes the provider row id; that is what makes a second insert
        // of the same message fail.
        values.put("_id", message.id);
        values.put("fromIdUserDevice", message.fromIdUserDevice);
        values.put("toIdUserDevice", message.toIdUserDevice);
        values.put("type", message.type);
        values.put("msg", message.msg);
        values.put("timestamp", message.timestamp);
        values.put("is_read", message.isRead);
        return context.getContentResolver().insert(ChatMessagesContract.CONTENT_URI, values) != null;
    }

    /** The stored messages of a room, as the rooms query them ("" = every message to or from this device). */
    static ArrayList<ChatMessage> conversation(Context context, String remote, String deviceId) {
        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
        // An empty remote means the business conversation, which is queried by this device's own
        // id.
        String id = remote.isEmpty() ? deviceId : remote;
        Cursor cursor = context.getContentResolver().query(ChatMessagesContract.CONTENT_URI,
                new String[] { "_id", "fromIdUserDevice", "toIdUserDevice", "type", "msg", "timestamp", "is_read" },
                "toIdUserDevice LIKE ? OR fromIdUserDevice LIKE ?", new String[] { id, id }, "_id asc");
        // A null cursor gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                // Columns are read by position, so these indexes must follow the projection order
                // above.
                message.id = cursor.getString(0);
                message.fromIdUserDevice = cursor.getString(1);
                message.toIdUserDevice = cursor.getString(2);
                message.type = cursor.getString(3);
                message.msg = cursor.getString(4);
                message.timestamp = cursor.getString(5);
                message.isRead = cursor.getString(6);
                messages.add(message);
            }
            cursor.close();
        }
        return messages;
    }
}
