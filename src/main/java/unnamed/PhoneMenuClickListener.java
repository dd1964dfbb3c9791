/*
 * Handles clicks from the phone menu. The menu button toggles the sliding menu and the contact
 * button opens the info screen. The remaining views are links, a phone options screen, a send
 * action and the item buttons. Links put the URI in the Intent constructor, set
 * FLAG_ACTIVITY_NEW_TASK and go to AppConfig.launch. Notifications open only when the unread count
 * is not "0", and other item clicks fall to an inner chain. There is no try block and no call to
 * NetworkUtils.onMenuItemClicked, so any exception reaches the caller.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Set;

import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v1.commons.ui.PhoneOptionsDialog;
import net.bridario.core.v2.ui.AlertasActivity;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.NotificationsListActivity;
import net.bridario.core.v2.ui.PerfilActivity;
import net.bridario.core.v2.ui.PreRegisterActivity;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.uctl8479id4300.R;

/**
 * Handles the clicks on the buttons of the phone menu layout.
 */
public final class PhoneMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    /**
     * The activity supplies the menu, the config and the unread count for every click.
     */
    public PhoneMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // menuButton is tested first and only toggles the sliding menu; no other action follows
        // it.
        if (view == MainActivity.getMainMenu(this.activity).menuButton) MainActivity.getMainMenu(this.activity).slidingMenu.toggle();
        else if (view == MainActivity.getMainMenu(this.activity).contactButton) {
            // Contact is matched both by contactButton here and by contactItem.button further
            // down. Both open InfoActivity with the same title.
            Intent intent = new Intent();
            intent.setClass(this.activity, InfoActivity.class);
            intent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
            AppConfig.launch(this.activity, intent);
        } else {
            if (view == MainActivity.getMainMenu(this.activity).firstLinkButton) {
                String url = AppConfig.getInstance(this.activity).firstLinkUrl;
                // Unlike the other layouts, links go through AppConfig.launch with the new-task
                // flag, not through startActivity directly.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                // setFlags leaves NEW_TASK as the only flag on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).secondLinkButton) {
                String url = AppConfig.getInstance(this.activity).secondLinkUrl;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).thirdLinkButton) {
                String url = AppConfig.getInstance(this.activity).thirdLinkUrl;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).fourthLinkButton) {
                String url = AppConfig.getInstance(this.activity).fourthLinkUrl;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).phoneButton) {
                // The options screen is launched through AppConfig.launch with no extras.
                Intent intent = new Intent(this.activity, PhoneOptionsDialog.class);
                AppConfig.launch(this.activity, intent);
            } else if (view == MainActivity.getMainMenu(this.activity).sendButton) {
                // contactTarget is read from the config at click time. It is passed to
                // NetworkUtils.send along with an empty string and null as the remaining
                // arguments.
                String contactTarget = AppConfig.getInstance(this.activity).contactTarget;
                NetworkUtils.send(this.activity, contactTarget, "", null);
            } else if (view == MainActivity.getMainMenu(this.activity).extraLinkButton) {
                // The extra link follows the same pattern as the four numbered links.
                String url = AppConfig.getInstance(this.activity).extraLinkUrl;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.launch(this.activity, intent);
            } else {

                // This test is the negation of the notifications check. With a "0" count, the ||
                // short-circuits and notificationsItem is never read. With any other count, a
                // non-notifications view also takes this path. So with "0" unread, the
                // notifications button reaches the inner chain, matches nothing and does nothing.
                if ((MainActivity.getUnreadCount(this.activity).equals("0")) || (view != MainActivity.getMainMenu(this.activity).notificationsItem.button)) {
                    // alertsItem can be null; the && check stops .button from being read then.
                    if ((MainActivity.getMainMenu(this.activity).alertsItem != null) && (view == MainActivity.getMainMenu(this.activity).alertsItem.button)) {
                        // The fetch is started with the application context before the alerts
                        // screen is launched.
                        RemoteFetchTask fetchTask = new RemoteFetchTask();
                        fetchTask.setCode("11000");
                        fetchTask.setContext(this.activity.getApplicationContext());
                        fetchTask.execute(new String[0]);
                        Intent intent = new Intent();
                        intent.setClass(this.activity, AlertasActivity.class);
                        intent.putExtra("Categoria", this.activity.getString(R.string.menu_geopromo));
                        AppConfig.launch(this.activity, intent);
                    } else if (view == MainActivity.getMainMenu(this.activity).contactItem.button) {
                        Intent intent = new Intent();
                        intent.setClass(this.activity, InfoActivity.class);
                        intent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
                        AppConfig.launch(this.activity, intent);
                    } else if (view == MainActivity.getMainMenu(this.activity).userItem.button) {
                        // Registered users stay and open the user area. Others see
                        // pre-registration, and this activity is finished.
                        if (MainActivity.isRegistered(this.activity)) this.activity.openUserArea();
                        else {
                            Intent intent = new Intent(this.activity, PreRegisterActivity.class);
                            AppConfig.launch(this.activity, intent);
                            this.activity.finish();
                        }
                    } else if (view == MainActivity.getMainMenu(this.activity).profileItem.button) {
                        Intent intent = new Intent(this.activity, PerfilActivity.class);
                        AppConfig.launch(this.activity, intent);
                    } else if (view == MainActivity.getMainMenu(this.activity).shopItem.button) {
                        // As with alerts, the fetch starts first. The shop screen launches next
                        // and this activity finishes.
                        RemoteFetchTask fetchTask = new RemoteFetchTask();
                        fetchTask.setCode("12000");
                        fetchTask.setContext(this.activity.getApplicationContext());
                        fetchTask.execute(new String[0]);
                        Intent intent = new Intent(this.activity, PrincipalActivityShop.class);
                        AppConfig.launch(this.activity, intent);
                        this.activity.finish();
                    }
                } else {
                    // Reached only when the count is not "0" and the view is the notifications
                    // button.
                    AppConfig config = AppConfig.getInstance(this.activity);
                    Set<String> categoryIds = config.categoryIds;
                    NotificationFilter filter = new NotificationFilter();
                    // The placeholder count and the args length both come from size(). With 3 ids
                    // the clause ends with makePlaceholders(3).
                    filter.setSelection("id_category IN " + AppConfig.makePlaceholders(categoryIds.size()));
                    filter.setSelectionArgs(categoryIds.toArray(new String[categoryIds.size()]));
                    Intent intent = new Intent();
                    intent.setClass(this.activity, NotificationsListActivity.class);
                    intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                    intent.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                    // setFlags replaces earlier flags with CLEAR_TOP alone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppConfig.launch(this.activity, intent);
                }
            }
        }
    }
}
