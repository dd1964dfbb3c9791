/*
 * Flips the fragment's random-sorting flag and shows or hides the sort view to match the new
 * value.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;

public final class ToggleVisibilityRunnable implements Runnable {
	
	final NotificationsListTabletFragment fragment;
	
	public ToggleVisibilityRunnable(NotificationsListTabletFragment fragment) {
		
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		
		View sortView = NotificationsListTabletFragment.getSortView(fragment);
		
		// Inverting first makes runs alternate, e.g. false becomes true on one run and true
		// becomes false on the next.
		boolean sortingRandomly = !NotificationsListTabletFragment.isSortingRandomly(fragment);
		
		NotificationsListTabletFragment.setSortingRandomly(fragment, sortingRandomly);
		
		NotificationsListTabletFragment.setFilterVisibility(fragment, sortView, sortingRandomly, false);
	}
}
