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
    /**
     * Every branch fetches the phone menu again from this activity, so the comparisons use the
     * views current at click time.
     */
    final MainActivity activity;

    public PhoneMenuClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public final void onClick(View paramView) {
        // The menu button only toggles the sliding menu; it launches nothing.
        if (paramView == this.activity.getPhoneMenu(activity).menuButton) this.activity.getPhoneMenu(activity).slidingMenu.toggle();
        else if (paramView == this.activity.getPhoneMenu(activity).contactButton) {
            Intent localIntent = new Intent();
            localIntent.setClass(this.activity, InfoActivity.class);
            localIntent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
            AppConfig2.launch(this.activity, localIntent);
        } else {
            if (paramView == this.activity.getPhoneMenu(activity).firstLinkButton) {
                String str1 = AppConfig2.getInstance(this.activity).firstLinkUrl;
                // Unlike the other layouts, links go through AppConfig2.launch with the new-task
                // flag, not through startActivity directly.
                Intent localIntent1 = new Intent("android.intent.action.VIEW", Uri.parse(str1));
                // FLAG_ACTIVITY_NEW_TASK
                localIntent1.setFlags(268435456);
                AppConfig2.launch(this.activity, localIntent1);
            } else if (paramView == this.activity.getPhoneMenu(activity).secondLinkButton) {
                String str1 = AppConfig2.getInstance(this.activity).secondLinkUrl;
                Intent localIntent1 = new Intent("android.intent.action.VIEW", Uri.parse(str1));
                // Same new-task flag as the first link. setFlags replaces any earlier flags, so it
                // is the only one set.
                localIntent1.setFlags(268435456);
                AppConfig2.launch(this.activity, localIntent1);
            } else if (paramView == this.activity.getPhoneMenu(activity).thirdLinkButton) {
                String str1 = AppConfig2.getInstance(this.activity).thirdLinkUrl;
                Intent localIntent1 = new Intent("android.intent.action.VIEW", Uri.parse(str1));
                // Same launch path and flag as the first link.
                localIntent1.setFlags(268435456);
                AppConfig2.launch(this.activity, localIntent1);
            } else if (paramView == this.activity.getPhoneMenu(activity).fourthLinkButton) {
                String str1 = AppConfig2.getInstance(this.activity).fourthLinkUrl;
                Intent localIntent1 = new Intent("android.intent.action.VIEW", Uri.parse(str1));
                // Same launch path and flag as the first link.
                localIntent1.setFlags(268435456);
                AppConfig2.launch(this.activity, localIntent1);
            } else if (paramView == this.activity.getPhoneMenu(activity).phoneButton) {
                // PhoneOptionsDialog is started as an activity through an explicit intent.
                Intent localIntent1 = new Intent(this.activity, PhoneOptionsDialog.class);
                AppConfig2.launch(this.activity, localIntent1);
            } else if (paramView == this.activity.getPhoneMenu(activity).sendButton) {
                String str1 = AppConfig2.getInstance(this.activity).contactTarget;
                // The contact target from the config is passed with an empty string and null; what
                // those mean is up to NetworkUtils.send.
                NetworkUtils.send(this.activity, str1, "", null);
            } else if (paramView == this.activity.getPhoneMenu(activity).extraLinkButton) {
                String str1 = AppConfig2.getInstance(this.activity).extraLinkUrl;
                Intent localIntent1 = new Intent("android.intent.action.VIEW", Uri.parse(str1));
                // The extra link is handled like the four numbered links, with the new-task flag.
                localIntent1.setFlags(268435456);
                AppConfig2.launch(this.activity, localIntent1);
            } else {

                // The test is inverted: notifications open only in the else branch. With an unread
                // count of "0", a notifications click enters this branch, matches none of its
                // tests, and does nothing.
                if ((this.activity.getUnreadCount(this.activity).equals("0")) || (paramView != this.activity.getPhoneMenu(activity).notificationsItem.button)) {
                    // Only alertsItem is null-checked; a null contact, user, profile or shop item
                    // throws out of onClick.
                    if ((this.activity.getPhoneMenu(activity).alertsItem != null) && (paramView == this.activity.getPhoneMenu(activity).alertsItem.button)) {
                        RemoteFetchTask localRemoteFetchTask = new RemoteFetchTask();
                        localRemoteFetchTask.setCode(String.valueOf("11000"));
                        localRemoteFetchTask.setContext(this.activity.getApplicationContext());
                        // The fetch task runs on the application context, and the launch below
                        // does not wait for it.
                        localRemoteFetchTask.execute(new String[0]);
                        Intent localIntent1 = new Intent();
                        localIntent1.setClass(this.activity, AlertasActivity.class);
                        localIntent1.putExtra("Categoria", this.activity.getString(R.string.menu_geopromo));
                        AppConfig2.launch(this.activity, localIntent1);
                    } else if (paramView == this.activity.getPhoneMenu(activity).contactItem.button) {
                        Intent localIntent1 = new Intent();
                        localIntent1.setClass(this.activity, InfoActivity.class);
                        localIntent1.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
                        AppConfig2.launch(this.activity, localIntent1);
                    } else if (paramView == this.activity.getPhoneMenu(activity).userItem.button) {
                        if (this.activity.isRegistered(this.activity)) this.activity.openUserArea();
                        else {
                            Intent localIntent1 = new Intent(this.activity, PreRegisterActivity.class);
                            AppConfig2.launch(this.activity, localIntent1);
                            // An unregistered user goes to pre-registration, and this activity
                            // finishes.
                            this.activity.finish();
                        }
                    } else if (paramView == this.activity.getPhoneMenu(activity).profileItem.button) {
                        Intent localIntent1 = new Intent(this.activity, PerfilActivity.class);
                        AppConfig2.launch(this.activity, localIntent1);
                    } else if (paramView == this.activity.getPhoneMenu(activity).shopItem.button) {
                        RemoteFetchTask localRemoteFetchTask = new RemoteFetchTask();
                        localRemoteFetchTask.setCode(String.valueOf("12000"));
                        localRemoteFetchTask.setContext(this.activity.getApplicationContext());
                        localRemoteFetchTask.execute(new String[0]);
                        Intent localIntent1 = new Intent(this.activity, PrincipalActivityShop.class);
                        AppConfig2.launch(this.activity, localIntent1);
                        // The shop replaces this activity on the stack.
                        this.activity.finish();
                    }
                } else {
                    AppConfig2 localAppConfig = AppConfig2.getInstance(this.activity);
                    Set localSet = localAppConfig.categoryIds;
                    NotificationFilter localNotificationFilter = new NotificationFilter();
                    // The placeholder count and the args length both come from size(). With 3 ids
                    // the clause ends with buildPlaceholders(3).
                    localNotificationFilter.setSelection("id_category IN " + AppConfig2.buildPlaceholders(localSet.size()));
                    localNotificationFilter.setSelectionArgs((String[]) localSet.toArray(new String[localSet.size()]));
                    Intent localIntent1 = new Intent();
                    localIntent1.setClass(this.activity, NotificationsListActivity.class);
                    localIntent1.putExtra("com.bridario.puublix2.extra.notification_filter", localNotificationFilter);
                    localIntent1.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                    // FLAG_ACTIVITY_CLEAR_TOP
                    localIntent1.setFlags(67108864);
                    // Clear-top reuses an open NotificationsListActivity rather than adding a
                    // copy.
                    AppConfig2.launch(this.activity, localIntent1);
                }
            }
        }
    }
}
