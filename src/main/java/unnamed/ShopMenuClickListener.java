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
 * Handles the clicks on the buttons of the shop menu layout.
 */
public final class ShopMenuClickListener implements View.OnClickListener {
    /**
     * The shop menu is looked up again on every comparison, so the views matched are those current
     * at click time.
     */
    final MainActivity activity;

    public ShopMenuClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public final void onClick(View paramView) {
        AppConfig2 localAppConfig4;
        // The menu button only toggles the sliding menu.
        if (paramView == this.activity.getShopMenu(activity).menuButton) this.activity.getShopMenu(activity).slidingMenu.toggle();
        else if (paramView == this.activity.getShopMenu(activity).contactButton) {
            Intent localIntent = new Intent();
            localIntent.setClass(this.activity, InfoActivity.class);
            localIntent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
            AppConfig2.launch(this.activity, localIntent);
        } else {
            AppConfig2 localAppConfig3;
            if (paramView == this.activity.getShopMenu(activity).firstLinkButton) {
                AppConfig2 localAppConfig6 = AppConfig2.getInstance(this.activity);
                Intent localIntent3 = new Intent("android.intent.action.VIEW");
                localIntent3.setData(Uri.parse(localAppConfig6.firstLinkUrl));
                // Links here call startActivity directly with no extra flags, unlike the phone
                // layout.
                this.activity.startActivity(localIntent3);
            } else if (paramView == this.activity.getShopMenu(activity).secondLinkButton) {
                localAppConfig3 = AppConfig2.getInstance(this.activity);
                Intent localIntent2 = new Intent("android.intent.action.VIEW");
                localIntent2.setData(Uri.parse(localAppConfig3.secondLinkUrl));
                this.activity.startActivity(localIntent2);
            } else {
                if (paramView == this.activity.getShopMenu(activity).thirdLinkButton) {
                    localAppConfig4 = AppConfig2.getInstance(this.activity);
                    Intent localIntent4 = new Intent("android.intent.action.VIEW");
                    localIntent4.setData(Uri.parse(localAppConfig4.thirdLinkUrl));
                    this.activity.startActivity(localIntent4);
                } else if (paramView == this.activity.getShopMenu(activity).fourthLinkButton) {
                    AppConfig2 localAppConfig2 = AppConfig2.getInstance(this.activity);
                    Intent localIntent1 = new Intent("android.intent.action.VIEW");
                    localIntent1.setData(Uri.parse(localAppConfig2.fourthLinkUrl));
                    this.activity.startActivity(localIntent1);

                } else {
                    // Notifications open only in the else branch, and only when the unread count
                    // is not "0". Otherwise a notifications click falls into this branch and
                    // matches nothing.
                    if ((this.activity.getUnreadCount(this.activity).equals("0")) || (paramView != this.activity.getShopMenu(activity).notificationsItem.button)) {
                        // alertsItem may be null and is checked first. The other items are read
                        // without a check, and a null one throws out of onClick.
                        if ((this.activity.getShopMenu(activity).alertsItem != null) && (paramView == this.activity.getShopMenu(activity).alertsItem.button)) {
                            RemoteFetchTask localRemoteFetchTask = new RemoteFetchTask();
                            localRemoteFetchTask.setCode(String.valueOf("11000"));
                            localRemoteFetchTask.setContext(this.activity.getApplicationContext());
                            // The task keeps only the application context, and the launch below
                            // does not wait for it.
                            localRemoteFetchTask.execute(new String[0]);
                            Intent localIntent1 = new Intent();
                            localIntent1.setClass(this.activity, AlertasActivity.class);
                            localIntent1.putExtra("Categoria", this.activity.getString(R.string.menu_geopromo));
                            AppConfig2.launch(this.activity, localIntent1);
                        } else if (paramView == this.activity.getShopMenu(activity).contactItem.button) {
                            Intent localIntent1 = new Intent();
                            localIntent1.setClass(this.activity, InfoActivity.class);
                            localIntent1.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
                            AppConfig2.launch(this.activity, localIntent1);
                        } else {
                            if (paramView == this.activity.getShopMenu(activity).userItem.button) {
                                // A registered user opens the user area here. Otherwise
                                // pre-registration opens and this activity finishes.
                                if (this.activity.isRegistered(this.activity)) this.activity.openUserArea();
                                else {
                                    Intent localIntent1 = new Intent(this.activity, PreRegisterActivity.class);
                                    AppConfig2.launch(this.activity, localIntent1);
                                    this.activity.finish();
                                }
                            } else if (paramView == this.activity.getShopMenu(activity).profileItem.button) {
                                Intent localIntent1 = new Intent(this.activity, PerfilActivity.class);
                                AppConfig2.launch(this.activity, localIntent1);
                            } else if (paramView == this.activity.getShopMenu(activity).shopItem.button) {
                                RemoteFetchTask localRemoteFetchTask = new RemoteFetchTask();
                                localRemoteFetchTask.setCode(String.valueOf("12000"));
                                localRemoteFetchTask.setContext(this.activity.getApplicationContext());
                                localRemoteFetchTask.execute(new String[0]);
                                Intent localIntent1 = new Intent(this.activity, PrincipalActivityShop.class);
                                AppConfig2.launch(this.activity, localIntent1);
                                // Opening the shop also finishes this activity.
                                this.activity.finish();
                            }
                        }
                    } else {
                        localAppConfig3 = AppConfig2.getInstance(this.activity);
                        Set localSet = localAppConfig3.categoryIds;
                        NotificationFilter localNotificationFilter = new NotificationFilter();
                        // One placeholder per category id, and the same size() sizes the args
                        // array, so the two always match.
                        localNotificationFilter.setSelection("id_category IN " + AppConfig2.buildPlaceholders(localSet.size()));
                        localNotificationFilter.setSelectionArgs((String[]) localSet.toArray(new String[localSet.size()]));
                        Intent localIntent1 = new Intent();
                        localIntent1.setClass(this.activity, NotificationsListActivity.class);
                        localIntent1.putExtra("com.bridario.puublix2.extra.notification_filter", localNotificationFilter);
                        localIntent1.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                        // FLAG_ACTIVITY_CLEAR_TOP
                        localIntent1.setFlags(67108864);
                        // Clear-top brings an existing NotificationsListActivity forward instead
                        // of stacking another.
                        AppConfig2.launch(this.activity, localIntent1);
                    }
                }
            }
        }
    }
}
