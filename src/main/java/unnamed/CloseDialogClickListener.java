/*
 * Dismisses the given dialog when the attached view is clicked, with no other effect.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import net.bridario.core.v2.ui.UserBookingActivity;

public final class CloseDialogClickListener implements View.OnClickListener {
    final UserBookingActivity activity;
    private final Dialog dialog;
    
    public CloseDialogClickListener(UserBookingActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
