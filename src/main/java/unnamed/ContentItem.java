package unnamed;

/**
 * What the compact menu's content pane shows: a title over the newest notifications the filter selects.
 */
public class ContentItem {
    public final String title;
    public final NotificationFilter filter;

    public ContentItem(String title, NotificationFilter filter) {
        this.title = title;
        this.filter = filter;
    }
}
