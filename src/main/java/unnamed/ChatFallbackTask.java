package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import net.bridario.core.v2.chat.ChatActivity;
import net.bridario.core.v2.chat.fragments.ChatRoomFragment;
import net.bridario.uctl8479id4300.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Run on a phone when a chat push arrives: downloads the new messages into the chat provider; those of the room on
 * screen make it load at once, the others are announced by a notification that opens the chat (unless a chat list,
 * which refreshes itself, is on screen).
 */
public class ChatFallbackTask extends AsyncTask<Void, Void, ArrayList<ChatMessage>> {
    public static final int NOTIFICATION_ID = 10000000;

    final Context context;
    private final Map<String, String> names = new LinkedHashMap<String, String>();

    public ChatFallbackTask(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<ChatMessage> doInBackground(Void... params) {
        return LoadMessagesTask.download(context, openRoom(), names);
    }

    @Override
    protected void onPostExecute(ArrayList<ChatMessage> messages) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = prefs.getString("id_device", "");
        boolean admin = prefs.getBoolean("isAdmin", false);
        String openRoom = openRoom();
        boolean refresh = false;
        // room ("" in user mode) -> name of the contact who wrote
        LinkedHashMap<String, String> rooms = new LinkedHashMap<String, String>();
        for (ChatMessage message : messages) {
            if (message.fromIdUserDevice.equals(deviceId)) {
                continue;
            }
            String room = admin ? message.fromIdUserDevice : "";
            if (room.equals(openRoom)) {
                refresh = true;
            } else {
                rooms.put(room, names.get(message.fromIdUserDevice));
            }
        }
        if (refresh) {
            loadNow();
        }
        if (!rooms.isEmpty() && !ChatVisibility.listShown) {
            notifyRooms(rooms);
        }
    }

    /** The remote id of the room on screen, or null. */
    String openRoom() {
        if (ChatVisibility.room instanceof ChatRoomFragment && !ChatVisibility.chatPaused) {
            return ChatRoomFragment.getRemoteUserDevice((ChatRoomFragment) ChatVisibility.room);
        }
        return null;
    }

    /** Runs the poll of the room on screen now. */
    void loadNow() {
        ChatRoomFragment room = (ChatRoomFragment) ChatVisibility.room;
        Handler handler = ChatRoomFragment.getHandler(room);
        handler.removeCallbacks(ChatRoomFragment.getPollRunnable(room));
        handler.post(ChatRoomFragment.getPollRunnable(room));
    }

    /** What the notification opens: the room when only one has news, else the list. */
    Intent chatIntent(String room, String userName, int numRooms) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("tipoUsuario", PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAdmin", false) ? "admin" : "user");
        if (numRooms == 1) {
            intent.putExtra("id_user_device", room);
            intent.putExtra("userName", userName);
        }
        return intent;
    }

    private void notifyRooms(LinkedHashMap<String, String> rooms) {
        Map.Entry<String, String> first = rooms.entrySet().iterator().next();
        Intent intent = chatIntent(first.getKey(), first.getValue(), rooms.size());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("chat", context.getString(R.string.chat_nuevo_mensaje),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        String title = rooms.size() == 1 ? first.getValue() : context.getString(R.string.chat_conversaciones, rooms.size());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "chat")
                .setSmallIcon(R.drawable.ic_launcher_app)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.chat_nuevo_mensaje))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
