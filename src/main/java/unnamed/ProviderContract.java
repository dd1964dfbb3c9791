package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Uris and columns of the ralnevan push SDK's provider ({@code com.ralnevan.sdk.db.Provider}).
 * The authority is the app's package with ".ralnevan", as the manifest declares it.
 */
public final class ProviderContract {
    public static final String ID = "_id";
    public static final String REGISTRATION_ID = "registration_id";
    public static final String SENDER_ID = "sender_id";
    public static final String CREATED = "created";

    public final String authority;

    public ProviderContract(Context context) {
        this.authority = context.getPackageName() + ".ralnevan";
    }

    public Uri tagsUri() {
        return Uri.parse("content://" + authority + "/tags");
    }

    public Uri metricsUri() {
        return Uri.parse("content://" + authority + "/metrics");
    }

    public Uri registrationsUri() {
        return Uri.parse("content://" + authority + "/registrations");
    }
}
