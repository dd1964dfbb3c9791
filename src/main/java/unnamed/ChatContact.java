package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the chat contact list (GET /api/chat/users/user/{id}, kept in prefs "jsonChatContactList").
 */
public final class ChatContact {
    private final JSONObject json;

    private ChatContact(JSONObject json) {
        this.json = json;
    }

    /** The contacts of a stored contact list; an empty or unreadable list gives none. */
    public static List<ChatContact> parseList(String jsonList) {
        List<ChatContact> contacts = new ArrayList<ChatContact>();
        try {
            JSONArray array = new JSONArray(jsonList);
            for (int i = 0; i < array.length(); i++) {
                contacts.add(new ChatContact(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            AppLogger.log(e);
        }
        return contacts;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getEmail() {
        return json.optString("email");
    }

    /** An {@link AvatarColor} name. */
    public String getAvatarColor() {
        return json.optString("avatarColor");
    }

    public String getPlatform() {
        return json.optString("platform");
    }

    public String getGender() {
        return json.optString("gender");
    }

    /** "0" when not banned. */
    public String getBanned() {
        return json.optString("banned", "0");
    }

    /** "yyyy-MM-dd HH:mm:ss" of the last message, or "0" when there is none. */
    public String getLastMessageDate() {
        return json.optString("lastMessageDate", "0");
    }

    public int getUnreadCount() {
        return json.optInt("unreadCount");
    }
}
