package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * Views of the tablet's category menu: the category rows, the register/login texts and
 * the fixed rows (unread notifications, geopromos, shop, contact, my info).
 */
public class PortraitMenu {
    public LinearLayout categoriesLayout;
    public LinearLayout registerLoginLayout;
    public TextView registerText;
    public TextView loginText;
    /** Listener of the fixed rows */
    public View.OnClickListener listener;

    public MenuEntry unreadEntry;
    public MenuEntry geopromoEntry;
    public MenuEntry shopEntry;
    public MenuEntry contactEntry;
    public MenuEntry infoEntry;

    /** The activity fills the fields as it builds its menu */
    public PortraitMenu(MainActivityTablet main) {
    }
}
