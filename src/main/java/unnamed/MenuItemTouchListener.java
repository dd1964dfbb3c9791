package unnamed;

import android.app.Activity;

/**
 * The category rows' listener when the config turns "clickListener" off; the rows open what
 * MenuItemClickListener opens.
 */
public final class MenuItemTouchListener extends MenuItemClickListener {

    public MenuItemTouchListener(Activity activity, DataResource<CategoryInfo> category, MenuEntry entry) {
        super(activity, category, entry);
    }
}
