/*
 * Waits 4.5 seconds on the splash screen, then registers for push messages, starts content sync,
 * applies the saved config and opens the next activity before finishing the splash. It is started
 * by SplashConfigTask and reaches the splash activity's preferences and flags through that task.
 * On a first run it also writes the first-run preference as false, requests an API key and may
 * route to registration. Later runs always open the main screen for phone or tablet.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.PreRegisterActivity;
import net.bridario.core.v2.ui.SplashActivity;

public final class SplashTimer extends CountDownTimer {
    final SplashConfigTask splashTask;

    public SplashTimer(SplashConfigTask splashTask) {
        // The timer runs 4500 ms in total with a tick every 1000 ms. Ticks are ignored; only
        // onFinish acts.
        super(4500, 1000);
        this.splashTask = splashTask;
    }

    public final void onFinish() {
        // A stored "ralnevan" value is registered directly. Without one, registration starts only
        // once an API key has been stored.
        SplashActivity.setRalnevanKey(this.splashTask.activity, this.splashTask.activity.preferences.getString("ralnevan", ""));
        if (!SplashActivity.getRalnevanKey(this.splashTask.activity).equals("")) {
            PushRegistrar.register(SplashActivity.getContext(this.splashTask.activity), SplashActivity.getRalnevanKey(this.splashTask.activity), "YOUR_GCM_SENDER_ID");
        } else if (!this.splashTask.activity.preferences.getString("X-API-KEY", "").equals("")) {
            SplashActivity.registerGcm(this.splashTask.activity);
        }
        Intent syncIntent = new Intent(this.splashTask.activity.getApplicationContext(), ContentSyncService.class);
        syncIntent.putExtra("intent.extra.activity_request", true);
        this.splashTask.activity.startService(syncIntent);
        // The config is applied before any intent is built, so the next activity starts with it in
        // place.
        AppConfig.applyConfig(SplashActivity.getContext(this.splashTask.activity));
        Intent intent = new Intent();
        if (SplashActivity.isFirstRun(this.splashTask.activity)) {
            SharedPreferences.Editor prefsEditor = this.splashTask.activity.preferences.edit();
            prefsEditor.putBoolean("is_first_app_run", false);
            PreferencesUtils.apply(prefsEditor);
            // The key request runs in the background. Navigation below does not wait for it; its
            // onPostExecute stores the key later.
            new ApiKeyTask(this.splashTask.activity).execute(new String[]{"https://www.service.example/api/login/getapikey"});
            SplashActivity.setNeedRegister(this.splashTask.activity, this.splashTask.activity.preferences.getString("need_register", ""));
            // The main screen opens unless registration is needed ("need_register" is "1") and the
            // splash is not ready. For example, "need_register" "1" with ready false on a phone
            // goes to PreRegisterActivity only if a language was already selected, and to
            // MainActivity otherwise.
            if (!SplashActivity.getNeedRegister(this.splashTask.activity).equals("1") || SplashActivity.isReady(this.splashTask.activity)) {
                if (SplashActivity.isTablet(this.splashTask.activity)) {
                    intent.setClass(SplashActivity.getContext(this.splashTask.activity), MainActivityTablet.class);
                } else {
                    intent.setClass(SplashActivity.getContext(this.splashTask.activity), MainActivity.class);
                }
                // This path asks the main screen to force a sync and adds the clear-task and
                // clear-top flags. The registration-needed branch starts its activities without
                // the extra or the flags.
                intent.putExtra("com.bridario.puublix2.extra.force_sync", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.splashTask.activity.startActivity(intent);
            } else {
                if (SplashActivity.isTablet(this.splashTask.activity)) {
                    intent = new Intent(SplashActivity.getContext(this.splashTask.activity), MainActivityTablet.class);
                    this.splashTask.activity.startActivity(intent);
                } else {
                    boolean langSelected = this.splashTask.activity.preferences.getBoolean("language_selected", false);
                    if (!langSelected) {
                        intent = new Intent(SplashActivity.getContext(this.splashTask.activity), MainActivity.class);
                        this.splashTask.activity.startActivity(intent);
                    } else {
                        intent = new Intent(SplashActivity.getContext(this.splashTask.activity), PreRegisterActivity.class);
                        this.splashTask.activity.startActivity(intent);
                    }
                }
            }
        } else {
            if (SplashActivity.isTablet(this.splashTask.activity)) {
                intent.setClass(SplashActivity.getContext(this.splashTask.activity), MainActivityTablet.class);
            } else {
                intent.setClass(SplashActivity.getContext(this.splashTask.activity), MainActivity.class);
            }
            intent.putExtra("com.bridario.puublix2.extra.force_sync", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.splashTask.activity.startActivity(intent);
        }
        // The splash is finished after every branch has started its activity.
        this.splashTask.activity.finish();
    }

    public final void onTick(long millisUntilFinished) {
    }
}
