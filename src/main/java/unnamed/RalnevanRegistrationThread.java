package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import net.bridario.core.v2.ui.SplashActivity;

/**
 * Gives the device a ralnevan registration when it has none: a GCM registration id, kept in pref
 * {@code ralnevan} and queued with {@link PushRegistrar}, which sends it once the device is online.
 */
public final class RalnevanRegistrationThread extends Thread {
    final SplashActivity activity;

    public RalnevanRegistrationThread(SplashActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        SharedPreferences prefs = activity.preferences;
        if (!prefs.getString("ralnevan", "").equals("")) {
            return;
        }
        Context context = SplashActivity.getContext(activity).getApplicationContext();
        try {
            String registrationId = GoogleCloudMessaging.getInstance(context).register(PushRegistrar.SENDER_ID);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ralnevan", registrationId);
            PreferencesUtils.apply(editor);
            SplashActivity.setRalnevanKey(activity, registrationId);
            PushRegistrar.register(context, registrationId, PushRegistrar.SENDER_ID);
        } catch (IOException e) {
            AppLogger.log(e);
        }
    }
}
