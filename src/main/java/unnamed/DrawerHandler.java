/*
 * Handler that steps a drawer's animation: a message whose what code is 1000 calls
 * MultiDirectionSlidingDrawer.onAnimationStep for the drawer, and other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import net.bridario.core.v1.commons.customcontrols.MultiDirectionSlidingDrawer;

public final class DrawerHandler extends Handler {
	final MultiDirectionSlidingDrawer drawer;

	public DrawerHandler(MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
				MultiDirectionSlidingDrawer.onAnimationStep(drawer);
                break;
        }
    }
}
