package unnamed;

import net.bridario.core.v2.tablet.BuyedTabletDialogActivity;

/**
 * Leaves the "order sent" dialog on screen for a few seconds, then closes it on the UI thread.
 */
public final class BuyedTask extends Thread {

    static final long SHOW_MILLIS = 3000;

    final BuyedTabletDialogActivity dialog;
    private boolean shown = false;

    public BuyedTask(BuyedTabletDialogActivity dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (!shown) {
            shown = true;
            try {
                Thread.sleep(SHOW_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            // Runs this again on the UI thread, where the second pass closes the dialog.
            dialog.runOnUiThread(this);
        } else if (!dialog.isFinishing()) {
            dialog.onBackPressed();
        }
    }
}
