package unnamed;

/**
 * What a sync task reports to ContentSyncService.onSyncEvent.
 */
public enum SyncEvent {
    /** A notification was stored for the first time. */
    NEW_NOTIFICATIONS,
    /** The personal item asked for is not published yet. */
    INFO_NOT_AVAILABLE
}
