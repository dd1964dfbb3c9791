/*
 * Reacts to each broadcast it receives by starting a fresh LoadNotificationsTask for its fragment.
 * For the remote add, update and delete actions, it also asks the fragment to show the matching
 * message.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.uctl8479id4300.R;

/**
 * Clase que es llamada para actualizar la lista de notificaciones
 */
public final class NotificationsChangeReceiver extends BroadcastReceiver {
    final NotificationsListTabletFragment fragment;

    public NotificationsChangeReceiver(NotificationsListTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A reload starts for every action, before the message is chosen; a new task is created
        // each time because an AsyncTask instance runs only once.
        new LoadNotificationsTask(fragment).execute(new Void[0]);
        if (intent.getAction().equals("com.bridario.puublix2.action.remote_add_notification")) {
            fragment.showMessage(R.string.notify_added_notifications);
        } else if (intent.getAction().equals("com.bridario.puublix2.action.remote_update_notification")) {
            fragment.showMessage(R.string.notify_updated_notifications);
        } else if (intent.getAction().equals("com.bridario.puublix2.action.remote_delete_notification")) {
            fragment.showMessage(R.string.notify_deleted_notifications);
        }
    }
}
