package unnamed;

import android.app.Dialog;
import android.view.View;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * OK button of the "registered" dialog: closes it and shows the menu's new login state.
 */
public final class DialogOkListener implements View.OnClickListener {
    final MainActivityTablet main;
    final Dialog dialog;

    public DialogOkListener(MainActivityTablet main, Dialog dialog) {
        this.main = main;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        main.refreshLoginState();
    }
}
