package unnamed;

import android.os.Handler;
import android.widget.ImageView;

import net.bridario.core.v1.commons.ui.SyncDialog;

/**
 * One step of the sync dialog's dot animation: lights the current dot, dims the others, moves on
 * to the next dot and posts itself again while the dialog has a handler.
 */
public final class DotAnimationRunnable implements Runnable {
    private static final long STEP_DELAY = 400;
    final SyncDialog dialog;

    public DotAnimationRunnable(SyncDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        ImageView[] dots = SyncDialog.getDots(dialog);
        int current = SyncDialog.getCurrentDot(dialog);
        for (int i = 0; i < dots.length; i++) {
            if (dots[i] != null) {
                dots[i].setAlpha(i == current ? 1f : 0.3f);
            }
        }
        SyncDialog.setCurrentDot(dialog, (current + 1) % dots.length);
        Handler handler = SyncDialog.getHandler(dialog);
        if (handler != null) {
            handler.postDelayed(SyncDialog.getDotRunnable(dialog), STEP_DELAY);
        }
    }
}
