package unnamed;

import net.bridario.core.v1.commons.components.ContentSyncService;

/**
 * The general sync for the parent profile's content (pref has_parent): same download and storage,
 * from the advertiser's parent path, with its own version code.
 */
public final class ParentSyncTask extends GeneralSyncTask {

    public ParentSyncTask(ContentSyncService service) {
        super(service);
    }

    @Override
    String path() {
        return "/parent";
    }

    @Override
    String versionKey() {
        return "last_version_code_parent";
    }
}
