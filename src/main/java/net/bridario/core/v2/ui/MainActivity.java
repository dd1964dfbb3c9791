/*
 * Builds the main menu screen. The config's templateId selects both the layout and one click
 * listener. onCreate colours the header and decodes the logo from the base64 "ic_header"
 * preference. It then collects the menu's views into MenuViews, hiding those the config disables,
 * and gives every view it finds that same listener. Category rows are added recursively. A layout
 * with btnRefresh also gets a content pane, which loadResource fills with the newest notifications
 * of the config's categories. onResume rewrites the notifications label with the unread count on
 * each return. Listeners reach the views through getMainMenu, and the static helpers take the
 * activity as an argument.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import net.bridario.core.v1.commons.customcontrols.MultiDirectionSlidingDrawer;
import net.bridario.uctl8479id4300.R;

import unnamed.AltMenuClickListener;
import unnamed.AppConfig;
import unnamed.CategoryInfo;
import unnamed.CompactMenuClickListener;
import unnamed.ContentItem;
import unnamed.DataResource;
import unnamed.MainMenuClickListener;
import unnamed.MenuEntry;
import unnamed.MenuItemClickListener;
import unnamed.MenuItemTouchListener;
import unnamed.NotificationFilter;
import unnamed.NotificationsContract;
import unnamed.PhoneMenuClickListener;
import unnamed.RefreshClickListener;
import unnamed.ShopMenuClickListener;
import unnamed.TabletMenuClickListener;

/**
 * The phone's main screen. Its menu has one layout per config template (1 main, 2 alt,
 * 3 compact, 4 tablet, 5 phone, 6 shop; any other uses the main one), each with the click
 * listener of its kind, and lists the config's category rows.
 */
public class MainActivity extends Activity {
    /** Newest notifications the compact menu's content pane shows */
    private static final int CONTENT_ROWS = 5;

    /** The views of the menu in use; a layout has only the ones its listener reads. */
    public static final class MenuViews {
        /**
         * Each field is null when the chosen layout lacks that id, because findViewById returns
         * null for a missing view.
         */
        public View menuButton, contactButton, userButton, alertsButton, notificationsButton,
                profileButton, shopButton, phoneButton, sendButton;
        public View firstLinkButton, secondLinkButton, thirdLinkButton, fourthLinkButton, extraLinkButton;
        /** Null when the config has no geopromos */
        public ItemViews alertsItem;
        /**
         * Null when the layout lacks the view (see item); shopItem is still set when the shop is
         * disabled, and only its view is hidden.
         */
        public ItemViews notificationsItem, contactItem, userItem, profileItem, shopItem;
        /**
         * Cast without a null check; it stays null in layouts without slidingMenu.
         */
        public MultiDirectionSlidingDrawer slidingMenu;
        /** The compact menu's content pane */
        public ContentViews currentContent;
    }

    /** A fixed item of the menu */
    public static final class ItemViews {
        /**
         * The item's root view; onResume casts notificationsItem's view to TextView, so that
         * item's view must be a TextView.
         */
        public final View button;

        ItemViews(View button) {
            this.button = button;
        }
    }

    /** The content pane of the compact menu and the resource it shows */
    public static final class ContentViews {
        /**
         * Replaced on every loadResource call; it is the resource whose rows the pane shows now.
         */
        public DataResource<ContentItem> resource;
        final TextView title;
        final ViewGroup list;

        ContentViews(TextView title, ViewGroup list) {
            this.title = title;
            this.list = list;
        }
    }

    /**
     * One instance per activity, filled in onCreate; it is final, so anyone holding it through
     * getMainMenu sees later updates.
     */
    private final MenuViews menu = new MenuViews();
    private SharedPreferences prefs;

    /**
     * Static accessor, because the fields are private to this activity.
     */
    public static MenuViews getMainMenu(MainActivity main) {
        return main.menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppConfig config = AppConfig.getInstance(this);

        int layout;
        View.OnClickListener listener;
        // Any id not listed, including 1, falls through to the main layout.
        switch (config.templateId) {
            case 2:
                layout = R.layout.activity_main_m2;
                listener = new AltMenuClickListener(this);
                break;
            case 3:
                layout = R.layout.activity_main_m3;
                listener = new CompactMenuClickListener(this);
                break;
            case 4:
                layout = R.layout.activity_main_m4;
                listener = new TabletMenuClickListener(this);
                break;
            case 5:
                layout = R.layout.activity_main_m5;
                listener = new PhoneMenuClickListener(this);
                break;
            case 6:
                layout = R.layout.activity_main_m6;
                listener = new ShopMenuClickListener(this);
                break;
            default:
                layout = R.layout.activity_main_m1;
                listener = new MainMenuClickListener(this);
                break;
        }
        // The content view has to be set before any of the findViewById calls below.
        setContentView(layout);

        findViewById(R.id.headBar).setBackgroundColor(Color.parseColor(config.primaryColor));
        TextView titleView = (TextView) findViewById(R.id.titleScreen);
        titleView.setText(R.string.app_name);
        titleView.setTextColor(Color.parseColor(config.textColor));
        // When the preference is absent, nothing decodes to a bitmap and the logo view is left
        // without an image.
        byte[] logo = Base64.decode(prefs.getString("ic_header", ""), Base64.DEFAULT);
        Bitmap logoBitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length);
        ((ImageView) findViewById(R.id.logoHeader)).setImageBitmap(logoBitmap);

        menu.menuButton = findViewById(R.id.btnMenu);
        menu.slidingMenu = (MultiDirectionSlidingDrawer) findViewById(R.id.slidingMenu);
        menu.contactButton = findViewById(R.id.btnContact);
        menu.userButton = findViewById(R.id.btnUser);
        // shown only hides the view; it still returns it, so alertsButton stays non-null and still
        // gets the click listener below.
        menu.alertsButton = shown(findViewById(R.id.btnAlerts), config.geopromosEnabled);
        menu.notificationsButton = findViewById(R.id.btnNotifications);
        menu.profileButton = findViewById(R.id.btnProfile);
        menu.shopButton = shown(findViewById(R.id.btnShop), config.shopEnabled);
        menu.phoneButton = findViewById(R.id.btnPhone);
        // contactTarget and each link URL must be non-null; an empty string hides its button.
        menu.sendButton = shown(findViewById(R.id.btnSend), config.contactTarget.length() > 0);
        menu.firstLinkButton = shown(findViewById(R.id.btnLink1), config.firstLinkUrl.length() > 0);
        menu.secondLinkButton = shown(findViewById(R.id.btnLink2), config.secondLinkUrl.length() > 0);
        menu.thirdLinkButton = shown(findViewById(R.id.btnLink3), config.thirdLinkUrl.length() > 0);
        menu.fourthLinkButton = shown(findViewById(R.id.btnLink4), config.fourthLinkUrl.length() > 0);
        menu.extraLinkButton = shown(findViewById(R.id.btnExtraLink), config.extraLinkUrl.length() > 0);
        // Null when geopromos are off, even if the layout has the view; the view itself is hidden
        // on the next line.
        menu.alertsItem = config.geopromosEnabled ? item(R.id.itemAlerts) : null;
        shown(findViewById(R.id.itemAlerts), config.geopromosEnabled);
        menu.notificationsItem = item(R.id.itemNotifications);
        menu.contactItem = item(R.id.itemContact);
        menu.userItem = item(R.id.itemUser);
        menu.profileItem = item(R.id.itemProfile);
        menu.shopItem = item(R.id.itemShop);
        shown(findViewById(R.id.itemShop), config.shopEnabled);

        // All these views share the same listener instance; hidden ones get it too, but a GONE
        // view cannot be clicked.
        for (View view : new View[] { menu.menuButton, menu.contactButton, menu.userButton, menu.alertsButton,
                menu.notificationsButton, menu.profileButton, menu.shopButton, menu.phoneButton, menu.sendButton,
                menu.firstLinkButton, menu.secondLinkButton, menu.thirdLinkButton, menu.fourthLinkButton,
                menu.extraLinkButton, findViewById(R.id.itemAlerts), findViewById(R.id.itemNotifications),
                findViewById(R.id.itemContact), findViewById(R.id.itemUser), findViewById(R.id.itemProfile),
                findViewById(R.id.itemShop) }) {
            // Each layout has only some of these ids, so absent views come back null and are
            // skipped.
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }

        // Whether btnRefresh exists decides whether the content pane exists; without it
        // currentContent stays null and loadResource cannot be used.
        View refreshButton = findViewById(R.id.btnRefresh);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new RefreshClickListener(this));
            menu.currentContent = new ContentViews((TextView) findViewById(R.id.contentTitle),
                    (ViewGroup) findViewById(R.id.contentList));
            Set<String> ids = config.categoryIds;
            NotificationFilter filter = new NotificationFilter();
            // The placeholder count comes from the size of the same set whose values become the
            // selection args, so the two always match; with three category ids, three args are
            // bound.
            filter.setSelection("id_category IN " + AppConfig.makePlaceholders(ids.size()));
            filter.setSelectionArgs(ids.toArray(new String[ids.size()]));
            loadResource(new DataResource<ContentItem>(new ContentItem(getString(R.string.menu_news), filter)));
        }

        // Recursion starts at the root's children; the root itself gets no row.
        addCategoryRows(config.categoryTree.root.children, (LinearLayout) findViewById(R.id.layoutCategorias));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the item's view when the layout has one, else the button; one of them must exist
        // and be a TextView.
        View notifications = menu.notificationsItem != null ? menu.notificationsItem.button : menu.notificationsButton;
        ((TextView) notifications).setText(getString(R.string.menu_unread_notifications) + " (" + getUnreadCount(this) + ")");
    }

    /**
     * It only ever hides, never re-shows, and it returns the view unchanged so a call can sit
     * inside an assignment.
     */
    private static View shown(View view, boolean show) {
        if (view != null && !show) {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns null for an absent id, so the layout decides which items exist.
     */
    private ItemViews item(int id) {
        View view = findViewById(id);
        return view != null ? new ItemViews(view) : null;
    }

    private void addCategoryRows(List<DataResource<CategoryInfo>> categories, ViewGroup layout) {
        AppConfig config = AppConfig.getInstance(this);
        for (DataResource<CategoryInfo> category : categories) {
            // Surveys have a tablet screen only
            if (!category.info.visible || "loyalty".equals(category.info.module) && !config.loyaltyEnabled
                    || "survey".equals(category.info.module)) {
                // Skipped are hidden categories, loyalty categories while loyalty is off, and
                // every survey; a skipped category's subtree is skipped too, since recursion
                // happens only for rows that are shown.
                continue;
            }
            // A new row for each category; its children container receives the nested rows.
            MenuEntry entry = new MenuEntry(0, getLayoutInflater(), null);
            entry.titleText.setText(category.info.name);
            entry.iconText.setText(category.info.icon);
            entry.iconText.setTypeface(AppConfig.getIconTypeface(this));
            entry.iconText.setTextColor(Color.parseColor(config.primaryColor));
            entry.separator.setBackgroundColor(getResources().getColor(R.color.f2));
            // Depth-first: the child rows are built into this row's own container before the row
            // is added to its parent layout.
            addCategoryRows(category.children, entry.children);
            // usesClickListener picks between the two listener kinds; both are installed with
            // setOnClickListener.
            entry.clickView.setOnClickListener(AppConfig.usesClickListener(this)
                    ? new MenuItemClickListener(this, category, entry)
                    : new MenuItemTouchListener(this, category, entry));
            layout.addView(entry.view);
        }
    }

    /** Unread notifications of the config's notification categories */
    public static String getUnreadCount(MainActivity main) {
        // Only _id is projected, because just the row count is used; for category ids "4" and "9",
        // two placeholders are bound to those two values.
        Set<String> ids = AppConfig.getInstance(main).categoryIds;
        Cursor cursor = main.getContentResolver().query(NotificationsContract.CONTENT_URI, new String[] { "_id" },
                "is_new = 1 AND id_category IN " + AppConfig.makePlaceholders(ids.size()),
                ids.toArray(new String[ids.size()]), null);
        // query may return null; that case reads as "0".
        if (cursor == null) {
            return "0";
        }
        // finally closes the cursor even if getCount throws.
        try {
            return String.valueOf(cursor.getCount());
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads "is_user_registered" from the activity's preferences; false when unset.
     */
    public static boolean isRegistered(MainActivity main) {
        return main.prefs.getBoolean("is_user_registered", false);
    }

    /** A registered user's area: the profile, or the login choice while logged out */
    public void openUserArea() {
        // Logged-in users get PerfilActivity, everyone else gets PreRegisterActivity.
        Class<?> screen = prefs.getBoolean("is_user_logged", false) ? PerfilActivity.class : PreRegisterActivity.class;
        AppConfig.launch(this, new Intent(this, screen));
    }

    /** Shows a resource in the compact menu's content pane: its title and its newest notifications */
    public void loadResource(DataResource<ContentItem> resource) {
        // Needs the content pane, which exists only in a layout with btnRefresh; otherwise content
        // is null.
        ContentViews content = menu.currentContent;
        content.resource = resource;
        content.title.setText(resource.info.title);
        // Cleared first so rows from the previous resource disappear and the child count below
        // starts at 0.
        content.list.removeAllViews();
        NotificationFilter filter = resource.info.filter;
        Cursor cursor = getContentResolver().query(NotificationsContract.CONTENT_URI, new String[] { "title" },
                filter.getSelection(), filter.getSelectionArgs(), "created_at DESC");
        if (cursor == null) {
            return;
        }
        try {
            // The child count doubles as the row counter: with 8 matches the loop stops after 5
            // rows; with 2 it stops when the cursor runs out.
            while (content.list.getChildCount() < CONTENT_ROWS && cursor.moveToNext()) {
                TextView row = new TextView(this);
                row.setText(cursor.getString(0));
                row.setTextColor(getResources().getColor(R.color.almost_black));
                content.list.addView(row);
            }
        } finally {
            cursor.close();
        }
    }
}
