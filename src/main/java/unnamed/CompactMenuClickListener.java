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
    /**
     * Views are compared against the compact menu fetched at click time, not against references
     * cached when the listener was built.
     */
    final MainActivity activity;

    public CompactMenuClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public final void onClick(View paramView) {
        NotificationFilter localNotificationFilter;
        AppConfig2 localAppConfig2;
        Intent localIntent2;
        try {
            if (paramView == this.activity.getCompactMenu(activity).contactButton) {
                Intent localIntent = new Intent();
                localIntent.setClass(this.activity, InfoActivity.class);
                localIntent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
                AppConfig2.launch(this.activity, localIntent);
            } else if (paramView == this.activity.getCompactMenu(activity).alertsButton) {
                RemoteFetchTask localRemoteFetchTask = new RemoteFetchTask();
                localRemoteFetchTask.setCode(String.valueOf("11000"));
                localRemoteFetchTask.setContext(this.activity.getApplicationContext());
                // The task runs on its own with the application context; the launch below does not
                // wait for it.
                localRemoteFetchTask.execute(new String[0]);
                Intent localIntent1 = new Intent();
                localIntent1.setClass(this.activity, AlertasActivity.class);
                localIntent1.putExtra("Categoria", this.activity.getString(R.string.menu_geopromo));
                AppConfig2.launch(this.activity, localIntent1);
            } else {
                // In this layout notifications open regardless of the unread count.
                if (paramView == this.activity.getCompactMenu(activity).notificationsButton) {
                    localAppConfig2 = AppConfig2.getInstance(this.activity);
                    Set localSet = localAppConfig2.categoryIds;
                    localNotificationFilter = new NotificationFilter();
                    // One placeholder per category id, with the ids passed as args. Both use the
                    // same size(), so the counts match, e.g. 4 ids and buildPlaceholders(4).
                    localNotificationFilter.setSelection("id_category IN " + AppConfig2.buildPlaceholders(localSet.size()));
                    localNotificationFilter.setSelectionArgs((String[]) localSet.toArray(new String[localSet.size()]));
                    localIntent2 = new Intent();
                    localIntent2.setClass(this.activity, NotificationsListActivity.class);
                    localIntent2.putExtra("com.bridario.puublix2.extra.notification_filter", localNotificationFilter);
                    localIntent2.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                    // FLAG_ACTIVITY_CLEAR_TOP
                    localIntent2.setFlags(67108864);
                    // Clear-top brings an existing NotificationsListActivity forward instead of
                    // stacking another one.
                    AppConfig2.launch(this.activity, localIntent2);
                } else if (paramView == this.activity.getCompactMenu(activity).userButton) {
                    // A registered user opens the user area in place. Otherwise pre-registration
                    // replaces this activity.
                    if (this.activity.isRegistered(this.activity)) this.activity.openUserArea();
                    else {
                        Intent localIntent4 = new Intent(this.activity, PreRegisterActivity.class);
                        AppConfig2.launch(this.activity, localIntent4);
                        this.activity.finish();
                    }
                } else if (paramView == this.activity.getCompactMenu(activity).firstLinkButton) {
                    AppConfig2 localAppConfig = AppConfig2.getInstance(this.activity);
                    Intent localIntent3 = new Intent("android.intent.action.VIEW");
                    localIntent3.setData(Uri.parse(localAppConfig.firstLinkUrl));
                    this.activity.startActivity(localIntent3);
                } else if (paramView == this.activity.getCompactMenu(activity).secondLinkButton) {
                    localAppConfig2 = AppConfig2.getInstance(this.activity);
                    localIntent2 = new Intent("android.intent.action.VIEW");
                    localIntent2.setData(Uri.parse(localAppConfig2.secondLinkUrl));
                    this.activity.startActivity(localIntent2);
                } else if (paramView == this.activity.getCompactMenu(activity).thirdLinkButton) {
                    localAppConfig2 = AppConfig2.getInstance(this.activity);
                    localIntent2 = new Intent("android.intent.action.VIEW");
                    localIntent2.setData(Uri.parse(localAppConfig2.thirdLinkUrl));
                    this.activity.startActivity(localIntent2);
                } else if (paramView == this.activity.getCompactMenu(activity).fourthLinkButton) {
                    localAppConfig2 = AppConfig2.getInstance(this.activity);
                    localIntent2 = new Intent("android.intent.action.VIEW");
                    localIntent2.setData(Uri.parse(localAppConfig2.fourthLinkUrl));
                    this.activity.startActivity(localIntent2);
                } else if (paramView == this.activity.getCompactMenu(activity).profileButton) {
                    localIntent2 = new Intent(this.activity, PerfilActivity.class);
                    AppConfig2.launch(this.activity, localIntent2);
                } else if (paramView == this.activity.getCompactMenu(activity).shopButton) {
                    RemoteFetchTask localRemoteFetchTask2 = new RemoteFetchTask();
                    localRemoteFetchTask2.setCode(String.valueOf("12000"));
                    localRemoteFetchTask2.setContext(this.activity.getApplicationContext());
                    localRemoteFetchTask2.execute(new String[0]);
                    Intent localIntent5 = new Intent(this.activity, PrincipalActivityShop.class);
                    AppConfig2.launch(this.activity, localIntent5);
                    // This activity finishes after the shop launch is requested.
                    this.activity.finish();
                }
            }
            // Reached after any click that did not throw.
            NetworkUtils.onMenuItemClicked(this.activity);
        } catch (Exception e) {
            return;
        }
    }
}
