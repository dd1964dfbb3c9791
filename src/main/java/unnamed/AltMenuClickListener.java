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
     * Every branch looks the menu up again through getAltMenu, so the views compared are those
     * current at click time.
     */
    final MainActivity activity;

    public AltMenuClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public final void onClick(View paramView) {
        try {
            AppConfig2 localAppConfig;
            Intent localIntent;
            NotificationFilter localNotificationFilter;
            RemoteFetchTask localRemoteFetchTask;
            if (paramView == this.activity.getAltMenu(activity).secondLinkButton) {
                localAppConfig = AppConfig2.getInstance(this.activity);
                localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(localAppConfig.secondLinkUrl));
                this.activity.startActivity(localIntent);
            } else if (paramView == this.activity.getAltMenu(activity).firstLinkButton) {
                localAppConfig = AppConfig2.getInstance(this.activity);
                localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(localAppConfig.firstLinkUrl));
                this.activity.startActivity(localIntent);
            } else if (paramView == this.activity.getAltMenu(activity).thirdLinkButton) {
                localAppConfig = AppConfig2.getInstance(this.activity);
                localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(localAppConfig.thirdLinkUrl));
                this.activity.startActivity(localIntent);
            } else if (paramView == this.activity.getAltMenu(activity).fourthLinkButton) {
                localAppConfig = AppConfig2.getInstance(this.activity);
                localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setData(Uri.parse(localAppConfig.fourthLinkUrl));
                this.activity.startActivity(localIntent);
            } else if ((this.activity.getAltMenu(activity).alertsItem != null) && (paramView == this.activity.getAltMenu(activity).alertsItem.button)) {
                localRemoteFetchTask = new RemoteFetchTask();
                localRemoteFetchTask.setCode(String.valueOf("11000"));
                // The fetch task holds the application context, so it can keep running after this
                // activity finishes.
                localRemoteFetchTask.setContext(this.activity.getApplicationContext());
                // The activity launch does not wait for this task to finish.
                localRemoteFetchTask.execute(new String[0]);
                localIntent = new Intent();
                localIntent.setClass(this.activity, AlertasActivity.class);
                localIntent.putExtra("Categoria", this.activity.getString(R.string.menu_geopromo));
                AppConfig2.launch(this.activity, localIntent);
            } else if ((!this.activity.getUnreadCount(this.activity).equals("0")) && (paramView == this.activity.getAltMenu(activity).notificationsItem.button)) {
                AppConfig2 localAppConfig1 = AppConfig2.getInstance(this.activity);
                Set localSet = localAppConfig1.categoryIds;
                localNotificationFilter = new NotificationFilter();
                // The placeholder count and the args length both come from the same size(), so
                // they always agree. For two ids the clause is "id_category IN " plus
                // buildPlaceholders(2).
                localNotificationFilter.setSelection("id_category IN " + AppConfig2.buildPlaceholders(localSet.size()));
                localNotificationFilter.setSelectionArgs((String[]) localSet.toArray(new String[localSet.size()]));
                localIntent = new Intent();
                localIntent.setClass(this.activity, NotificationsListActivity.class);
                localIntent.putExtra("com.bridario.puublix2.extra.notification_filter", localNotificationFilter);
                localIntent.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                // FLAG_ACTIVITY_CLEAR_TOP
                localIntent.setFlags(67108864);
                // Clear-top reuses an open NotificationsListActivity and finishes whatever sits
                // above it.
                AppConfig2.launch(this.activity, localIntent);
            } else if (paramView == this.activity.getAltMenu(activity).contactItem.button) {
                localIntent = new Intent();
                localIntent.setClass(this.activity, InfoActivity.class);
                localIntent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
                AppConfig2.launch(this.activity, localIntent);
            } else if (paramView == this.activity.getAltMenu(activity).userItem.button) {
                // Unregistered users are sent to pre-registration, and this activity finishes so
                // back does not land on the menu.
                if (this.activity.isRegistered(this.activity)) this.activity.openUserArea();
                else {
                    localIntent = new Intent(this.activity, PreRegisterActivity.class);
                    AppConfig2.launch(this.activity, localIntent);
                    this.activity.finish();
                }
            } else if (paramView == this.activity.getAltMenu(activity).profileItem.button) {
                localIntent = new Intent(this.activity, PerfilActivity.class);
                AppConfig2.launch(this.activity, localIntent);
            } else if (paramView == this.activity.getAltMenu(activity).shopItem.button) {
                localRemoteFetchTask = new RemoteFetchTask();
                localRemoteFetchTask.setCode(String.valueOf("12000"));
                localRemoteFetchTask.setContext(this.activity.getApplicationContext());
                localRemoteFetchTask.execute(new String[0]);
                localIntent = new Intent(this.activity, PrincipalActivityShop.class);
                AppConfig2.launch(this.activity, localIntent);
                // Opening the shop finishes this activity after the launch request.
                this.activity.finish();
            }
            // Runs for every click that did not throw, matched or not.
            NetworkUtils.onMenuItemClicked(this.activity);
        } catch (Exception e) {
            return;
        }
    }
}
