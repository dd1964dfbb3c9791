package unnamed;

import net.bridario.core.v1.commons.components.ContentSyncService;

/**
 * The last check, 10 minutes after ContentSyncService started offline: syncs if the device is
 * connected by then.
 */
public final class ScheduledSyncRunnable implements Runnable {
    final ContentSyncService service;

    public ScheduledSyncRunnable(ContentSyncService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ConnectivityReceiver.syncIfConnected(service);
    }
}
