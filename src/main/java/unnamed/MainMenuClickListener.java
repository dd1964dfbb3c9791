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
    /**
     * Each branch re-reads the menu through this activity, so a click is compared against the
     * views the menu holds at that moment.
     */
    final MainActivity activity;

    public MainMenuClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public final void onClick(View paramView) {
        try {
            AppConfig2 localAppConfig;
            Intent localIntent;
            if (paramView == MainActivity.getMainMenu(this.activity).secondLinkButton) {
                localAppConfig = AppConfig2.getInstance(this.activity);
                localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(localAppConfig.secondLinkUrl));
                this.activity.startActivity(localIntent);
            } else if (paramView == MainActivity.getMainMenu(this.activity).firstLinkButton) {
                localAppConfig = AppConfig2.getInstance(this.activity);
                localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(localAppConfig.firstLinkUrl));
                this.activity.startActivity(localIntent);
            } else if (paramView == MainActivity.getMainMenu(this.activity).thirdLinkButton) {
                localAppConfig = AppConfig2.getInstance(this.activity);
                localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(localAppConfig.thirdLinkUrl));
                this.activity.startActivity(localIntent);
            } else if (paramView == MainActivity.getMainMenu(this.activity).fourthLinkButton) {
                localAppConfig = AppConfig2.getInstance(this.activity);
                localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(localAppConfig.fourthLinkUrl));
                this.activity.startActivity(localIntent);
            } else if ((!MainActivity.getUnreadCount(this.activity).equals("0")) && (paramView == MainActivity.getMainMenu(this.activity).notificationsItem.button)) {
                AppConfig2 localAppConfig1 = AppConfig2.getInstance(this.activity);
                Set localSet = localAppConfig1.categoryIds;
                NotificationFilter localNotificationFilter = new NotificationFilter();
                // One placeholder per category id; the ids travel as selection args rather than
                // being spliced into the SQL text. With three ids the selection is "id_category IN
                // " followed by whatever buildPlaceholders(3) returns.
                localNotificationFilter.setSelection("id_category IN " + AppConfig2.buildPlaceholders(localSet.size()));
                // The args array must have the same length as the placeholder count; both come
                // from the same size(), so they match. The arg order follows the set's iteration
                // order.
                localNotificationFilter.setSelectionArgs((String[]) localSet.toArray(new String[localSet.size()]));
                localIntent = new Intent();
                localIntent.setClass(this.activity, NotificationsListActivity.class);
                localIntent.putExtra("com.bridario.puublix2.extra.notification_filter", localNotificationFilter);
                localIntent.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                // FLAG_ACTIVITY_CLEAR_TOP
                localIntent.setFlags(67108864);
                // Because of clear-top, an existing NotificationsListActivity in the task is
                // brought forward and the activities above it are finished, instead of a second
                // copy being stacked.
                AppConfig2.launch(this.activity, localIntent);
            } else if ((MainActivity.getMainMenu(this.activity).alertsItem != null) && (paramView == MainActivity.getMainMenu(this.activity).alertsItem.button)) {
                RemoteFetchTask localRemoteFetchTask2 = new RemoteFetchTask();
                localRemoteFetchTask2.setCode(String.valueOf("11000"));
                // The fetch task gets the application context, not the activity, so the context it
                // holds outlives this activity finishing.
                localRemoteFetchTask2.setContext(this.activity.getApplicationContext());
                // The launch below does not wait for this task; all input comes through the
                // setters, not the empty argument array.
                localRemoteFetchTask2.execute(new String[0]);
                localIntent = new Intent();
                localIntent.setClass(this.activity, AlertasActivity.class);
                localIntent.putExtra("Categoria", this.activity.getString(R.string.menu_geopromo));
                AppConfig2.launch(this.activity, localIntent);
            } else if (paramView == MainActivity.getMainMenu(this.activity).contactItem.button) {
                localIntent = new Intent();
                localIntent.setClass(this.activity, InfoActivity.class);
                localIntent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
                AppConfig2.launch(this.activity, localIntent);
            } else if (paramView == MainActivity.getMainMenu(this.activity).userItem.button) {
                // Registered users stay on this activity. Otherwise pre-registration opens and
                // this activity finishes, so back does not return to the menu.
                if (this.activity.isRegistered(this.activity)) this.activity.openUserArea();
                else {
                    localIntent = new Intent(this.activity, PreRegisterActivity.class);
                    AppConfig2.launch(this.activity, localIntent);
                    this.activity.finish();
                }
            } else if (paramView == MainActivity.getMainMenu(this.activity).profileItem.button) {
                localIntent = new Intent(this.activity, PerfilActivity.class);
                AppConfig2.launch(this.activity, localIntent);
            } else if (paramView == MainActivity.getMainMenu(this.activity).shopItem.button) {
                RemoteFetchTask localRemoteFetchTask1 = new RemoteFetchTask();
                localRemoteFetchTask1.setCode(String.valueOf("12000"));
                localRemoteFetchTask1.setContext(this.activity.getApplicationContext());
                localRemoteFetchTask1.execute(new String[0]);
                localIntent = new Intent(this.activity, PrincipalActivityShop.class);
                AppConfig2.launch(this.activity, localIntent);
                // The shop replaces this activity on the stack; the fetch task started above keeps
                // running.
                this.activity.finish();
            }
            // Reached after any click that did not throw, including clicks that matched no branch.
            NetworkUtils.onMenuItemClicked(this.activity);
        } catch (Exception e) {
            return;
        }
    }
}
