/*
 * Gives the content URI for chat message rows; BaseColumns adds the standard _id and _count names.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChatMessagesContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300.chatMessages/chatMessages");

}
