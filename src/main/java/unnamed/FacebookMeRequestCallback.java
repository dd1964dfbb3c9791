package unnamed;

import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

/**
 * The Facebook user (/me) after a Facebook sign-in: opens the registration with the user's data, which also signs in a
 * user registered with Facebook before.
 */
public final class FacebookMeRequestCallback implements Request.GraphUserCallback {
    final MainActivityTablet main;

    public FacebookMeRequestCallback(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {
        if (user == null) {
            MainActivityTablet.clearLoggingInWithFacebook(main);
            Toast.makeText(main, R.string.facebook_error, Toast.LENGTH_SHORT).show();
            return;
        }
        main.facebookUser = user;
        MainActivityTablet.openFacebookRegistration(main, user);
    }
}
