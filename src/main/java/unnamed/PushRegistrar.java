package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Registers the device with the ralnevan push service: the registration is queued in the SDK's
 * provider and sent as soon as the device is online (now, or on a later call).
 */
public final class PushRegistrar {
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private PushRegistrar() {
    }

    public static void register(Context context, String registrationId, String senderId) {
        ContentResolver resolver = context.getContentResolver();
        Uri registrations = new ProviderContract(context).registrationsUri();
        // One queued row per registration id
        resolver.delete(registrations, ProviderContract.REGISTRATION_ID + " = ?", new String[]{registrationId});
        ContentValues values = new ContentValues();
        values.put(ProviderContract.REGISTRATION_ID, registrationId);
        values.put(ProviderContract.SENDER_ID, senderId);
        values.put(ProviderContract.CREATED, System.currentTimeMillis());
        resolver.insert(registrations, values);

        if (NetworkUtils.isConnected(context)) {
            PushManager.getInstance(context).sendQueued();
        }
    }
}
