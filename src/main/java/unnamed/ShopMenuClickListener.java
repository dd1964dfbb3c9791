/*
 * Handles clicks from the shop menu. The menu button toggles the sliding menu, the contact button
 * opens the info screen, and the four link buttons open configured URLs with startActivity. The
 * remaining views go through the same unread-count test as the phone menu. Notifications open only
 * when the count is not "0", and other views fall to alerts, contact, user, profile and shop. No
 * try block wraps the method and NetworkUtils.onMenuItemClicked is never called, so exceptions
 * reach the caller.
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
 * Handles the clicks on the buttons of the shop menu layout.
 */
public final class ShopMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    /**
     * Keeps the activity that supplies the menu, config and unread count.
     */
    public ShopMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // config is shared by whichever link or notifications branch runs.
        AppConfig config;
        // The menu button is checked first and only toggles the sliding menu.
        if (view == MainActivity.getMainMenu(this.activity).menuButton) MainActivity.getMainMenu(this.activity).slidingMenu.toggle();
        else if (view == MainActivity.getMainMenu(this.activity).contactButton) {
            Intent intent = new Intent();
            intent.setClass(this.activity, InfoActivity.class);
            intent.putExtra("Categoria", this.activity.getString(R.string.menu_contact));
            AppConfig.launch(this.activity, intent);
        } else {
            if (view == MainActivity.getMainMenu(this.activity).firstLinkButton) {
                // Links here carry no NEW_TASK flag and go straight to startActivity. If no app
                // can handle the URL, ActivityNotFoundException propagates from this call.
                config = AppConfig.getInstance(this.activity);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(config.firstLinkUrl));
                this.activity.startActivity(intent);
            } else if (view == MainActivity.getMainMenu(this.activity).secondLinkButton) {
                config = AppConfig.getInstance(this.activity);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(config.secondLinkUrl));
                this.activity.startActivity(intent);
            } else {
                if (view == MainActivity.getMainMenu(this.activity).thirdLinkButton) {
                    config = AppConfig.getInstance(this.activity);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(config.thirdLinkUrl));
                    this.activity.startActivity(intent);
                } else if (view == MainActivity.getMainMenu(this.activity).fourthLinkButton) {
                    config = AppConfig.getInstance(this.activity);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(config.fourthLinkUrl));
                    this.activity.startActivity(intent);

                } else {
                    // With a "0" count, the || short-circuits before notificationsItem is read.
                    // With any other count, non-notifications views come here too. So with "0"
                    // unread, the notifications button lands in the inner chain and matches
                    // nothing.
                    if ((MainActivity.getUnreadCount(this.activity).equals("0")) || (view != MainActivity.getMainMenu(this.activity).notificationsItem.button)) {
                        // The null check on alertsItem keeps .button from being read when
                        // alertsItem is null.
                        if ((MainActivity.getMainMenu(this.activity).alertsItem != null) && (view == MainActivity.getMainMenu(this.activity).alertsItem.button)) {
                            // The fetch is started with the application context, and the alerts
                            // screen is launched afterwards.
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
                        } else {
                            if (view == MainActivity.getMainMenu(this.activity).userItem.button) {
                                // Registered users open the user area. Others get the pre-register
                                // screen, and this activity is finished after it launches.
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
                                // The shop fetch runs first; the shop screen is launched next and
                                // this activity is finished last.
                                RemoteFetchTask fetchTask = new RemoteFetchTask();
                                fetchTask.setCode("12000");
                                fetchTask.setContext(this.activity.getApplicationContext());
                                fetchTask.execute(new String[0]);
                                Intent intent = new Intent(this.activity, PrincipalActivityShop.class);
                                AppConfig.launch(this.activity, intent);
                                this.activity.finish();
                            }
                        }
                    } else {
                        // Reached only for the notifications button while the count is not "0".
                        config = AppConfig.getInstance(this.activity);
                        Set<String> categoryIds = config.categoryIds;
                        NotificationFilter filter = new NotificationFilter();
                        // Each id gets one placeholder and the args come from the same size(), so
                        // the counts always match; for 2 ids, the clause uses makePlaceholders(2).
                        filter.setSelection("id_category IN " + AppConfig.makePlaceholders(categoryIds.size()));
                        filter.setSelectionArgs(categoryIds.toArray(new String[categoryIds.size()]));
                        Intent intent = new Intent();
                        intent.setClass(this.activity, NotificationsListActivity.class);
                        intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                        intent.putExtra("Categoria", this.activity.getString(R.string.unread_notifications));
                        // setFlags leaves CLEAR_TOP as the only flag on this intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AppConfig.launch(this.activity, intent);
                    }
                }
            }
        }
    }
}
