package unnamed;

/**
 * One chat message as stored in tbl_chatMessages: type "text" (msg is the text) or "image" (msg is the photo's URL),
 * timestamp "yyyy-MM-dd HH:mm:ss", isRead "1"/"0".
 */
public final class ChatMessage {
    public String id;
    public String fromIdUserDevice;
    public String toIdUserDevice;
    public String type;
    public String msg;
    public String timestamp;
    public String isRead;
}
