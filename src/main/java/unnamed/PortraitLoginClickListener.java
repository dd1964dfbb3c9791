package unnamed;

import android.content.Intent;
import android.view.View;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.PreRegisterActivity;

/**
 * The menu's login text: with a user logged in it asks to log out, else it opens the login
 * choice, whose answer ("normal" or "facebook") comes back to the activity as request 200.
 */
public class PortraitLoginClickListener implements View.OnClickListener {
    final MainActivityTablet main;

    public PortraitLoginClickListener(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        if (main.isLoggedIn()) {
            main.showLogoutDialog();
        } else {
            main.startActivityForResult(new Intent(main, PreRegisterActivity.class), 200);
        }
    }
}
