package unnamed;

import net.bridario.core.v2.tablet.BuyedTabletDialogActivity;

/**
 * Leaves the "order sent" dialog on screen for a few seconds, then closes it on the UI thread.
 */
public final class BuyedTask extends SharedPointsThread {

    public BuyedTask(BuyedTabletDialogActivity dialog) {
        super(dialog);
    }
}
