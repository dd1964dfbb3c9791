package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.bridario.core.v1.commons.components.ContentSyncService;

/**
 * Registered by ContentSyncService while it waits offline: runs the sync once the device is
 * connected again.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    final ContentSyncService service;

    public ConnectivityReceiver(ContentSyncService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        syncIfConnected(service);
    }

    /**
     * Starts the sync tasks when the device is online and no connectivity or timer triggered sync
     * has run in this service yet.
     */
    static void syncIfConnected(ContentSyncService service) {
        if (!ContentSyncService.isSyncRunning(service)
                && NetworkUtils.isConnected(ContentSyncService.getContext(service))) {
            ContentSyncService.markSyncRunning(service);
            ContentSyncService.runSync(service);
        }
    }
}
