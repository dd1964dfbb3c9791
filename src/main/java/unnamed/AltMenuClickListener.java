/*
 * Routes a click from the alternative menu to a single action. It compares the clicked view by
 * reference against the menu's views, in a fixed order. The four link buttons open configured URLs
 * in a viewing app. The item buttons open alerts, unread notifications, contact info, the user
 * area or pre-registration, the profile, or the shop. Alerts and shop clicks first start a
 * RemoteFetchTask with a code. NetworkUtils.onMenuItemClicked then runs after any branch, or when
 * none matched, unless a step threw.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Set;

import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v2.ui.AlertasActivity;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.NotificationsListActivity;
import net.bridario.core.v2.ui.PerfilActivity;
import net.bridario.core.v2.ui.PreRegisterActivity;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.uctl8479id4300.R;

/**
 * Handles the clicks on the buttons of the alternative menu layout.
 */
public final class AltMenuClickListener implements View.OnClickListener {
    /**
     * Every branch looks the menu up again through getMainMenu, so the views compared are those
     * current at click time.
     */
    final MainActivity activity;

    /**
     * Keeps the owning activity so that each click can read its menu, config and unread count, and
     * start other screens from it.
     */
    public AltMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The first matching view wins. A view that matches no branch still reaches onMenuItemClicked.
     */
    @Override
    public final void onClick(View view) {
        try {
            AppConfig config;
            Intent intent;
            NotificationFilter filter;
            RemoteFetchTask fetchTask;
            // The URL is read from AppConfig at click time, so a changed config takes effect on
            // the next click. If no app can handle the intent, startActivity throws
            // ActivityNotFoundException, and the catch below ends the click quietly.
            if (view == MainActivity.getMainMenu(this.activity).secondLinkButton) {
                config = AppConfig.getInstance(this.activity);
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(config.secondLinkUrl));
                this.activity.startActivity(intent);
            } else if (view == MainActivity.getMainMenu(this.activity).firstLinkButton) {
                config = AppConfig.getInstance(this.activity);
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(config.firstLinkUrl));
                this.activity.startActivity(intent);
            } else if (view == MainActivity.getMainMenu(this.activity).thirdLinkButton) {
                config = AppConfig.getInstance(this.activity);
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(config.thirdLinkUrl));
                this.activity.startActivity(intent);
            } else if (view == MainActivity.getMainMenu(this.activity).fourthLinkButton) {
                config = AppConfig.getInstance(this.activity);
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(config.fourthLinkUrl));
                this.activity.startActivity(intent);
            } else if ((MainActivity.getMainMenu(this.activity).alertsItem != null) && (view == MainActivity.getMainMenu(this.activity).alertsItem.button)) {
                // The fetch task gets its code and the application context, not the activity,
                // before execute is called with an empty argument array.
                fetchTask = new RemoteFetchTask();
                fetchTask.setCode("11000");
                fetchTask.setContext(this.activity.getApplicationContext());
                fetchTask.execute(new String[0]);
                intent = new Intent();
                intent.setClass(this.activity, AlertasActivity.class);
                intent.putExtra("Categoria", this.activity.getString(R.string.menu_geopromo));
                AppConfig.launch(this.activity, intent);
            } else if ((!MainActivity.getUnreadCount(this.activity).equals("0")) && (view == MainActivity.getMainMenu(this.activity).notificationsItem.button)) {
                config = AppConfig.getInstance(this.activity);
                Set<String> categoryIds = config.categoryIds;
                filter = new NotificationFilter();
                // The placeholder count and the args length both come from the same size(), so
                // they always agree. For two ids the clause is "id_category IN " plus
                // makePlaceholders(2).
                filter.setSelection("id_category IN " + AppConfig.makePlaceholders(categoryIds.size()));
                filter.setSelectionArgs(categoryIds.toArray(new String[categoryIds.size()]));
                intent = new Intent();
                intent.setClass(this.activity, NotificationsListActivity.class);
                intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                intent.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                // setFlags replaces any flags already on the intent with CLEAR_TOP alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).contactItem.button) {
                intent = new Intent();
                intent.setClass(this.activity, InfoActivity.class);
                intent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).userItem.button) {
                // A registered user opens the user area in place. Otherwise the pre-register
                // screen is launched and this activity is finished after that launch.
                if (MainActivity.isRegistered(this.activity)) this.activity.openUserArea();
                else {
                    intent = new Intent(this.activity, PreRegisterActivity.class);
                    AppConfig.launch(this.activity, intent);
                    this.activity.finish();
                }
            } else if (view == MainActivity.getMainMenu(this.activity).profileItem.button) {
                intent = new Intent(this.activity, PerfilActivity.class);
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).shopItem.button) {
                // As with alerts, the fetch task is started first. The shop screen is launched
                // next, and this activity is finished right after.
                fetchTask = new RemoteFetchTask();
                fetchTask.setCode("12000");
                fetchTask.setContext(this.activity.getApplicationContext());
                fetchTask.execute(new String[0]);
                intent = new Intent(this.activity, PrincipalActivityShop.class);
                AppConfig.launch(this.activity, intent);
                this.activity.finish();
            }
            // Runs after every branch, including when no view matched.
            NetworkUtils.onMenuItemClicked(this.activity);
        } catch (Exception e) {
            // Any exception from a branch lands here and skips onMenuItemClicked. That includes a
            // null contact, user, profile or shop item, or a missing link handler. Nothing is
            // logged or shown.
            return;
        }
    }
}
