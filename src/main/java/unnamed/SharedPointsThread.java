package unnamed;

import android.app.Activity;

/**
 * Leaves a dialog activity (the points dialog, and the "order sent" dialog through BuyedTask) on screen for a few
 * seconds, then closes it on the UI thread.
 */
public class SharedPointsThread extends Thread {

    static final long SHOW_MILLIS = 3000;

    final Activity dialog;
    private boolean shown = false;

    public SharedPointsThread(Activity dialog) {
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
