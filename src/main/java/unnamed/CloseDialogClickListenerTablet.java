/*
 * Close button of a dialog shown by the tablet booking fragment: a tap only dismisses that dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;

public final class CloseDialogClickListenerTablet implements View.OnClickListener {

    final UserBookingTabletFragment fragment;
    private final Dialog dialog;

    public CloseDialogClickListenerTablet(UserBookingTabletFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // dismiss rather than cancel, so any cancel listener of the dialog does not run.
        dialog.dismiss();
    }

}
