/*
 * Forwards each Facebook session status change to MainActivityTablet.onSessionStateChanged. Only
 * the new state is passed on; the session and exception arguments are not looked at.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * Facebook session changes seen by MainActivityTablet's lifecycle helper.
 */
public final class FacebookSessionCallback implements Session.StatusCallback {
    final MainActivityTablet main;

    public FacebookSessionCallback(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        MainActivityTablet.onSessionStateChanged(state);
    }
}
