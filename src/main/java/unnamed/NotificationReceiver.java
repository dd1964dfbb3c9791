package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.DetailNotificationActivityTabletFragment;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.uctl8479id4300.R;

/**
 * Tells the user of the tablet main screen that new notifications arrived. The notification list
 * and detail fragments refresh and tell it themselves, so nothing is shown while one is in front.
 */
public final class NotificationReceiver extends BroadcastReceiver {
    final MainActivityTablet main;

    public NotificationReceiver(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(ItemCounter.currentFragmentTag);
        if ("com.bridario.puublix2.action.remote_add_notification".equals(intent.getAction())
                && !(shown instanceof NotificationsListTabletFragment)
                && !(shown instanceof DetailNotificationActivityTabletFragment))
            AppConfig.showMessage(main, R.string.notify_added_notifications);
    }
}
