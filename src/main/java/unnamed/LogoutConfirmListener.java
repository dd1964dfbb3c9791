package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.facebook.Session;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * Accept button of the logout dialog: ends the session (the user stays registered), closes a Facebook session, shows
 * the logged-out menu and leaves the profile if it is showing.
 */
public final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final MainActivityTablet main;

    public LogoutConfirmListener(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = MainActivityTablet.getPrefs(main).edit();
        editor.putBoolean("is_user_logged", false);
        editor.putBoolean("user_logged_fb", false);
        editor.putString("password", "");
        PreferencesUtils.apply(editor);

        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
        }
        main.refreshLoginState();
        main.backFromProfile();
    }
}
