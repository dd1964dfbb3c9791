/*
 * Handles main menu clicks by testing the clicked view against the menu's views in turn. First
 * come the four link buttons, which open configured URLs. Then come the notifications, alerts,
 * contact, user, profile and shop item buttons. The first match decides the action, usually
 * launching another screen through AppConfig.launch, and NetworkUtils.onMenuItemClicked follows
 * unless a step threw. The order matches the alternative menu's listener except that notifications
 * are tested before alerts.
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
 * Handles the clicks on the buttons of the main menu layout.
 */
public final class MainMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    /**
     * Stores the owning activity; the menu, config and unread count are all read through it on
     * each click.
     */
    public MainMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * View identity, not view id, selects the branch.
     */
    @Override
    public final void onClick(View view) {
        try {
            AppConfig config;
            Intent intent;
            // The URL comes from AppConfig at click time. If no app can handle it, startActivity
            // throws ActivityNotFoundException and the catch ends the click.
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
            } else if ((!MainActivity.getUnreadCount(this.activity).equals("0")) && (view == MainActivity.getMainMenu(this.activity).notificationsItem.button)) {
                config = AppConfig.getInstance(this.activity);
                Set<String> categoryIds = config.categoryIds;
                NotificationFilter filter = new NotificationFilter();
                // One placeholder per category id; the ids travel as selection args rather than
                // being spliced into the SQL text. With three ids the selection is "id_category IN
                // " followed by whatever makePlaceholders(3) returns.
                filter.setSelection("id_category IN " + AppConfig.makePlaceholders(categoryIds.size()));
                filter.setSelectionArgs(categoryIds.toArray(new String[categoryIds.size()]));
                intent = new Intent();
                intent.setClass(this.activity, NotificationsListActivity.class);
                intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                intent.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                // setFlags replaces any earlier flags; CLEAR_TOP is the only one set here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppConfig.launch(this.activity, intent);
            } else if ((MainActivity.getMainMenu(this.activity).alertsItem != null) && (view == MainActivity.getMainMenu(this.activity).alertsItem.button)) {
                // The fetch task gets a code and the application context, then runs with no
                // arguments before the alerts screen is launched.
                RemoteFetchTask fetchTask = new RemoteFetchTask();
                fetchTask.setCode("11000");
                fetchTask.setContext(this.activity.getApplicationContext());
                fetchTask.execute(new String[0]);
                intent = new Intent();
                intent.setClass(this.activity, AlertasActivity.class);
                intent.putExtra("Categoria", this.activity.getString(R.string.menu_geopromo));
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).contactItem.button) {
                intent = new Intent();
                intent.setClass(this.activity, InfoActivity.class);
                intent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).userItem.button) {
                // Registered users open the user area in place. Otherwise the pre-register screen
                // starts and this activity finishes.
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
                // The shop fetch starts before the shop screen, and this activity is finished
                // after that launch.
                RemoteFetchTask fetchTask = new RemoteFetchTask();
                fetchTask.setCode("12000");
                fetchTask.setContext(this.activity.getApplicationContext());
                fetchTask.execute(new String[0]);
                intent = new Intent(this.activity, PrincipalActivityShop.class);
                AppConfig.launch(this.activity, intent);
                this.activity.finish();
            }
            // Runs for any branch and when none matched.
            NetworkUtils.onMenuItemClicked(this.activity);
        } catch (Exception e) {
            // Every exception ends here silently, skipping onMenuItemClicked.
            return;
        }
    }
}
