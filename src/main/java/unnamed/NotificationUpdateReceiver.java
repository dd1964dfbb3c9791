/*
 * Reacts to two broadcast actions for the notification shown in a
 * DetailNotificationActivityTabletFragment. For an update action, the parcelable notification must
 * have the same id as the shown one. The receiver then replaces the fragment's notification,
 * clears the content and extras layouts, rebuilds header, content, extras and actions in that
 * order, and shows a short toast. For a delete action, the long id, turned into a string, must
 * match the shown id. It then shows a centred one-item deletion toast and calls onBackPressed on
 * the hosting MainActivityTablet.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import net.bridario.core.v1.commons.model.NotificationBase;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.DetailNotificationActivityTabletFragment;
import net.bridario.uctl8479id4300.R;

/**
 * Mantiene actualizada la notificación mostrada en el fragmento
 * cuando se modifica o se elimina desde el servidor.
 */
public final class NotificationUpdateReceiver extends BroadcastReceiver {
    final DetailNotificationActivityTabletFragment fragment;

    public NotificationUpdateReceiver(DetailNotificationActivityTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
		/* Acción en recepción de broadcast */

        if (intent.getAction().equals("com.bridario.puublix2.action.remote_update_notification")) {
            // Notifications with any other id are ignored; the extra is read a second time below,
            // and that copy is the one stored.
            final NotificationBase updated = intent
                    .getParcelableExtra("com.bridario.puublix2.extra.notification");

            if (DetailNotificationActivityTabletFragment.getNotification(fragment).get_id().equals(updated.get_id())) {
                DetailNotificationActivityTabletFragment.setNotification(fragment, (NotificationBase) intent
                        .getParcelableExtra("com.bridario.puublix2.extra.notification"));

                // Both layouts are emptied before the four load calls rebuild the screen from the
                // new notification.
                DetailNotificationActivityTabletFragment.getContentLayout(fragment).removeAllViews();
                DetailNotificationActivityTabletFragment.getExtrasLayout(fragment).removeAllViews();
                DetailNotificationActivityTabletFragment.loadHeader(fragment);
                DetailNotificationActivityTabletFragment.loadContent(fragment);
                DetailNotificationActivityTabletFragment.loadExtras(fragment);
                DetailNotificationActivityTabletFragment.loadActions(fragment);

                Toast.makeText(context, R.string.notify_update_notification,
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else if (intent.getAction().equals("com.bridario.puublix2.action.remote_delete_notification")) {

            // A missing id extra defaults to -1, which becomes "-1" before it is compared with the
            // shown notification's id.
            String notificationActualID = String.valueOf(intent.getLongExtra("com.bridario.puublix2.extra.notification_id", -1));

            if (notificationActualID.equals(DetailNotificationActivityTabletFragment.getNotification(fragment).get_id())) {
                // Quantity 1 picks the singular plural form and also fills its one format
                // argument.
                String msg = fragment.getResources().getQuantityString(R.plurals.deletedNotifications, 1, 1);
                Toast toast = Toast.makeText(DetailNotificationActivityTabletFragment.getContextOf(fragment),
                        msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                ((MainActivityTablet) fragment.getActivity()).onBackPressed();
            }
        }
    }
}
