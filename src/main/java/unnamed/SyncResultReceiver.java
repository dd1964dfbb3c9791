package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.bridario.core.v1.commons.ui.SyncDialog;

/**
 * Closes the sync dialog when the sync has ended, whatever its result: the app goes on with the
 * content it has.
 */
public final class SyncResultReceiver extends BroadcastReceiver {
    final SyncDialog dialog;

    public SyncResultReceiver(SyncDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!SyncDialog.isSyncDone(dialog)) {
            SyncDialog.markSyncDone(dialog);
            SyncDialog.closeDialog(dialog);
        }
    }
}
