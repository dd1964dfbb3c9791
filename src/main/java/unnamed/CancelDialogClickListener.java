/*
 * Click handler whose only action is to dismiss the dialog passed to its constructor, whichever
 * view it is attached to.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import net.bridario.core.v2.ui.UserBookingActivity;

public final class CancelDialogClickListener implements View.OnClickListener {
    final UserBookingActivity activity;
    private final Dialog dialog;
    
    public CancelDialogClickListener(UserBookingActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
