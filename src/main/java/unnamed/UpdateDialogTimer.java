/*
 * Confirms the update dialog automatically after three seconds by clicking its confirm button,
 * which runs that button's own click listener. The one-second ticks do nothing.
 */
package unnamed;

import android.os.CountDownTimer;

import net.bridario.core.v2.ui.UpdateDialog;

public final class UpdateDialogTimer extends CountDownTimer {
    final UpdateDialog dialog;

    public UpdateDialogTimer(UpdateDialog dialog) {
        super(3000, 1000);
        this.dialog = dialog;
    }

    public final void onTick(long millisUntilFinished) {
    }

    public final void onFinish() {
        UpdateDialog.getConfirmButton(this.dialog).performClick();
    }
}
