package unnamed;

import android.content.DialogInterface;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * Cancel button of the logout dialog: closes it, the user stays logged in.
 */
public final class LogoutCancelListener implements DialogInterface.OnClickListener {
    final MainActivityTablet main;

    public LogoutCancelListener(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
