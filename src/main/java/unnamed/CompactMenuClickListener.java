/*
 * Dispatches clicks from the compact menu by comparing the clicked view by reference against the
 * menu's buttons. The order is contact, alerts, notifications, user, four links, profile and shop.
 * Every branch here tests a plain button, and alerts and notifications are reached without a null
 * check or an unread-count check. Alerts and shop start a RemoteFetchTask before their screen, and
 * links open a configured URL with startActivity. NetworkUtils.onMenuItemClicked follows any
 * branch, or none, unless a step threw.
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
 * Handles the clicks on the buttons of the compact menu layout.
 */
public final class CompactMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    /**
     * Holds the activity that owns the menu; each click reads the menu from it again.
     */
    public CompactMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The locals are declared outside the try and reused by whichever branch runs.
     */
    @Override
    public final void onClick(View view) {
        NotificationFilter filter;
        AppConfig config;
        Intent intent;
        try {
            // InfoActivity gets the localized contact title through the "Categoria" extra, the
            // same key the alerts and notifications branches use.
            if (view == MainActivity.getMainMenu(this.activity).contactButton) {
                intent = new Intent();
                intent.setClass(this.activity, InfoActivity.class);
                intent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).alertsButton) {
                // alertsButton is compared without a null check. A null button cannot equal the
                // clicked view, so the test just fails.
                RemoteFetchTask fetchTask = new RemoteFetchTask();
                fetchTask.setCode("11000");
                fetchTask.setContext(this.activity.getApplicationContext());
                fetchTask.execute(new String[0]);
                intent = new Intent();
                intent.setClass(this.activity, AlertasActivity.class);
                intent.putExtra("Categoria", this.activity.getString(R.string.menu_geopromo));
                AppConfig.launch(this.activity, intent);
            } else {
                // This menu never reads the unread count, so the notifications list opens whatever
                // the count is.
                if (view == MainActivity.getMainMenu(this.activity).notificationsButton) {
                    config = AppConfig.getInstance(this.activity);
                    Set<String> categoryIds = config.categoryIds;
                    filter = new NotificationFilter();
                    // One placeholder per category id, with the ids passed as args. Both use the
                    // same size(), so the counts match, e.g. 4 ids and makePlaceholders(4).
                    filter.setSelection("id_category IN " + AppConfig.makePlaceholders(categoryIds.size()));
                    filter.setSelectionArgs(categoryIds.toArray(new String[categoryIds.size()]));
                    intent = new Intent();
                    intent.setClass(this.activity, NotificationsListActivity.class);
                    intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                    intent.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                    // setFlags leaves CLEAR_TOP as the only flag on this intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppConfig.launch(this.activity, intent);
                } else if (view == MainActivity.getMainMenu(this.activity).userButton) {
                    // Registered users go to openUserArea. Others get the pre-register screen, and
                    // this activity is finished after that launch.
                    if (MainActivity.isRegistered(this.activity)) this.activity.openUserArea();
                    else {
                        intent = new Intent(this.activity, PreRegisterActivity.class);
                        AppConfig.launch(this.activity, intent);
                        this.activity.finish();
                    }
                } else if (view == MainActivity.getMainMenu(this.activity).firstLinkButton) {
                    // Each link reads its URL from the AppConfig instance at click time and hands
                    // it to startActivity. A missing handler throws ActivityNotFoundException,
                    // which the catch ends quietly.
                    config = AppConfig.getInstance(this.activity);
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(config.firstLinkUrl));
                    this.activity.startActivity(intent);
                } else if (view == MainActivity.getMainMenu(this.activity).secondLinkButton) {
                    config = AppConfig.getInstance(this.activity);
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(config.secondLinkUrl));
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
                } else if (view == MainActivity.getMainMenu(this.activity).profileButton) {
                    intent = new Intent(this.activity, PerfilActivity.class);
                    AppConfig.launch(this.activity, intent);
                } else if (view == MainActivity.getMainMenu(this.activity).shopButton) {
                    // The shop fetch is started with the application context before the shop
                    // screen. This activity is finished once that screen is launched.
                    RemoteFetchTask fetchTask = new RemoteFetchTask();
                    fetchTask.setCode("12000");
                    fetchTask.setContext(this.activity.getApplicationContext());
                    fetchTask.execute(new String[0]);
                    intent = new Intent(this.activity, PrincipalActivityShop.class);
                    AppConfig.launch(this.activity, intent);
                    this.activity.finish();
                }
            }
            // Reached after any branch, or when nothing matched, but not after an exception.
            NetworkUtils.onMenuItemClicked(this.activity);
        } catch (Exception e) {
            // All exceptions are swallowed here, so a failing branch leaves no trace and
            // onMenuItemClicked does not run.
            return;
        }
    }
}
