package unnamed;

import android.content.Intent;

import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.ui.SyncDialog;

/**
 * Started by SyncDialog while it shows: asks ContentSyncService for the sync the dialog waits for
 * (as an activity request, so it runs at once). The sync tasks answer with the ACTION_SYNC_RESULT
 * broadcast.
 */
public final class SyncThread extends Thread {
    final SyncDialog dialog;

    public SyncThread(SyncDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (!SyncDialog.isSyncDone(dialog)) {
            Intent sync = new Intent(dialog.getApplicationContext(), ContentSyncService.class);
            sync.putExtra("intent.extra.activity_request", true);
            dialog.startService(sync);
        }
    }
}
