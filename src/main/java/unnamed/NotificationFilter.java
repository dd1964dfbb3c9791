package unnamed;

import java.io.Serializable;

/**
 * Which notifications a list shows: an SQL selection with its arguments, handed to the list screen as an extra.
 */
public class NotificationFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String selection;
    private String[] selectionArgs;

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }
}
