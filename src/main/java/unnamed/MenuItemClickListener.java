/*
 * Handles clicks on a main-menu category row, both in the tablet main screen and on phone screens.
 * onClick first toggles the row's sub-rows, then sends a password-protected category to
 * PasswordActivity. Otherwise a tablet opens the category through openFragment and a phone through
 * openActivity, and both choose by the module string. A module neither method names falls to the
 * notification list, whose filter notificationFilter builds from the category tree through addIds.
 * On the tablet, the tag given to the fragment is also kept in ItemCounter.currentFragmentTag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.chat.ChatMainTabletFragment;
import net.bridario.core.v2.tablet.fragments.EncuestasTabletFragment;
import net.bridario.core.v2.tablet.fragments.MainTabletFragment;
import net.bridario.core.v2.tablet.fragments.MapTabletFragment;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;
import net.bridario.core.v2.tablet.fragments.VideosTabletFragment;
import net.bridario.core.v2.tablet.fragments.WebFragmentTablet;
import net.bridario.core.v2.ui.MapsActivity;
import net.bridario.core.v2.ui.NotificationsListActivity;
import net.bridario.core.v2.ui.PasswordActivity;
import net.bridario.core.v2.ui.RSSActivity;
import net.bridario.core.v2.ui.UserBookingActivity;
import net.bridario.core.v2.ui.VideosActivity;
import net.bridario.uctl8479id4300.R;

/**
 * A category row of the main menus. A row with sub-rows opens or closes them; every row opens
 * its category's screen by the category's module: in the tablet's main screen as a fragment
 * (tag "name,categoryId", then the row is highlighted), on a phone as an activity. Rows of
 * notification modules (notifications, loyalty) list their notifications; a password-protected
 * category asks for its password first.
 */
public class MenuItemClickListener implements View.OnClickListener {
    /**
     * Prefix of the keys of the extras and arguments this class sets, except "Categoria",
     * "category" and "id_fragment".
     */
    static final String EXTRA = "com.bridario.puublix2.extra.";

    final Activity activity;
    final DataResource<CategoryInfo> category;
    final MenuEntry entry;

    public MenuItemClickListener(Activity activity, DataResource<CategoryInfo> category, MenuEntry entry) {
        this.activity = activity;
        this.category = category;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // The toggle runs on every click of a row with sub-rows, before any screen opens and
        // whichever screen that is.
        if (entry.children.getChildCount() > 0) {
            entry.children.setVisibility(entry.children.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        // Checked first, so a protected category never opens its screen directly on either device.
        if (category.info.isProtected()) {
            Intent intent = new Intent(activity, PasswordActivity.class);
            intent.putExtra(EXTRA + "category_id", category.info.id);
            AppConfig.launch(activity, intent);
        } else if (activity instanceof MainActivityTablet) {
            MainActivityTablet main = (MainActivityTablet) activity;
            // Only a category that opened a fragment is highlighted; rss and audio rows return
            // false and leave the selection as it was.
            if (openFragment(main)) {
                MainActivityTablet.selectCategoryView(main, v);
                // True when the row sits in a parent row's sub-row list, false for a top-level
                // row.
                MainActivityTablet.isChildSelected = ((View) entry.view.getParent()).getId() == R.id.childrenViewGroup;
            }
        } else {
            openActivity();
        }
    }

    /** Shows the category's fragment; false when the category opens no fragment. */
    private boolean openFragment(MainActivityTablet main) {
        CategoryInfo info = category.info;
        Bundle args = new Bundle();
        Fragment fragment;
        String name;
        if ("map".equals(info.module)) {
            fragment = new MapTabletFragment();
            name = "map_fragment";
            args.putString(EXTRA + "map_activity_titulo", info.name);
            // String.valueOf turns whatever params holds into text, so a missing "mapId" becomes
            // "null".
            args.putString(EXTRA + "map_activity_map_id", String.valueOf(info.params.get("mapId")));
        } else if ("web".equals(info.module)) {
            fragment = new WebFragmentTablet();
            name = "web_fragment";
            args.putString(EXTRA + "web_url", info.url);
        } else if ("video".equals(info.module)) {
            fragment = new VideosTabletFragment();
            name = "videos_fragment";
            args.putString("Categoria", info.name);
            args.putInt(EXTRA + "category_id", info.id);
        } else if ("survey".equals(info.module)) {
            fragment = new EncuestasTabletFragment();
            name = "encuestas_fragment";
            args.putString(EXTRA + "survey_id", String.valueOf(info.params.get("surveyId")));
        } else if ("booking".equals(info.module)) {
            fragment = new UserBookingTabletFragment();
            name = "booking_fragment";
        } else if ("chat".equals(info.module)) {
            fragment = new ChatMainTabletFragment();
            name = "chat_main_fragment";
        } else if ("info".equals(info.module)) {
            fragment = new MainTabletFragment();
            name = "info_fragment";
            args.putString("category", info.name);
        } else if ("rss".equals(info.module)) {
            // There is no tablet RSS fragment, so the phone RSS screen starts on top of the main
            // screen.
            openActivity();
            return false;
        } else if ("audio".equals(info.module)) {
            // The row holds the category's player
            return false;
        } else {
            // Every module not named above, such as notifications or loyalty, lists the category's
            // notifications.
            fragment = new NotificationsListTabletFragment();
            name = "notificaciones_fragment";
            args.putSerializable(EXTRA + "notification_filter", notificationFilter());
            args.putString("Categoria", info.name);
        }
        // Example: a map category with id 12 gets the tag "map_fragment,12"; the same tag goes
        // into the arguments and into ItemCounter.
        String tag = name + "," + info.id;
        args.putString("id_fragment", tag);
        fragment.setArguments(args);
        // Set before showFragment, so the shared tag already names the new fragment when it is
        // shown.
        ItemCounter.currentFragmentTag = tag;
        main.showFragment(fragment);
        main.setScreenTitle(info.name);
        return true;
    }

    /** Starts the category's phone screen. */
    private void openActivity() {
        CategoryInfo info = category.info;
        Intent intent = new Intent();
        if ("map".equals(info.module)) {
            intent.setClass(activity, MapsActivity.class);
            intent.putExtra(EXTRA + "map_activity_titulo", info.name);
            intent.putExtra(EXTRA + "map_activity_map_id", String.valueOf(info.params.get("mapId")));
        } else if ("rss".equals(info.module)) {
            intent.setClass(activity, RSSActivity.class);
            intent.putExtra(EXTRA + "rss_activity_url", info.url);
            intent.putExtra(EXTRA + "rss_activity_titulo", info.name);
        } else if ("web".equals(info.module) || "audio".equals(info.module)) {
            // A new intent replaces the empty one, so the URL opens in whatever app handles it,
            // outside this app.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
        } else if ("video".equals(info.module)) {
            intent.setClass(activity, VideosActivity.class);
            intent.putExtra("Categoria", info.name);
            intent.putExtra(EXTRA + "category_id", info.id);
        } else if ("booking".equals(info.module)) {
            intent.setClass(activity, UserBookingActivity.class);
        } else if ("chat".equals(info.module)) {
            // Chat starts a contact list fetch instead of launching a screen here.
            new ContactListFetchTask(activity).execute();
            return;
        } else if ("survey".equals(info.module)) {
            // Surveys have a tablet screen only
            return;
        } else if ("info".equals(info.module)) {
            intent.setClass(activity, InfoActivity.class);
            intent.putExtra("Categoria", info.name);
        } else {
            intent.setClass(activity, NotificationsListActivity.class);
            intent.putExtra(EXTRA + "notification_filter", notificationFilter());
            intent.putExtra("Categoria", info.name);
        }
        // Reached for every module except chat and survey, which return above.
        AppConfig.launch(activity, intent);
    }

    /** The notifications of the category and of the categories under it that ask no password. */
    private NotificationFilter notificationFilter() {
        List<String> ids = new ArrayList<String>();
        addIds(category, ids);
        NotificationFilter filter = new NotificationFilter();
        // One placeholder per id, so the selection and its arguments keep the same length.
        filter.setSelection("id_category IN " + AppConfig.makePlaceholders(ids.size()));
        filter.setSelectionArgs(ids.toArray(new String[ids.size()]));
        return filter;
    }

    /**
     * Adds the node's id, then walks its children depth first. A protected child is skipped with
     * its whole subtree, even sub-categories under it that ask no password. Example: category 5
     * with children 6 and 7, where 7 is protected and 6 has child 8, gives 5, 6, 8.
     */
    private static void addIds(DataResource<CategoryInfo> node, List<String> ids) {
        // The root is added without a protection test; onClick reaches a filter only for a
        // category that is not protected.
        ids.add(String.valueOf(node.info.id));
        for (DataResource<CategoryInfo> child : node.children) {
            if (!child.info.isProtected()) {
                addIds(child, ids);
            }
        }
    }
}
