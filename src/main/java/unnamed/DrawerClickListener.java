/*
 * Click listener that toggles a sliding drawer: it closes an open drawer, opens a closed one, and
 * ignores clicks while the drawer is animating.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v1.commons.customcontrols.MultiDirectionSlidingDrawer;

public final class DrawerClickListener implements View.OnClickListener {
	final MultiDirectionSlidingDrawer drawer;

	public DrawerClickListener(MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public void onClick(View v) {
        if (!MultiDirectionSlidingDrawer.isAnimating(drawer)) {
            if (MultiDirectionSlidingDrawer.isOpened(drawer)) {
                drawer.close();
            } else {
                drawer.open();
            }
        }
	}
}
