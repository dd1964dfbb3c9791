/*
 * Re-sorts the fragment's notifications by their natural order, refreshes the pager adapter when
 * one exists, and then ends the fragment's sorting state.
 */
package unnamed;

import java.util.Collections;

import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;

final class SortRunnable implements Runnable {
	
	final SortingNotificationClickListener listener;
	
	SortRunnable(SortingNotificationClickListener listener) {
		
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		
		// Sorts in place, so the list must be mutable and Notification must be Comparable.
		Collections.sort(NotificationsListTabletFragment.getNotifications(listener.fragment));
		
		if (NotificationsListTabletFragment.getPagerAdapter(listener.fragment) != null) {
			
			NotificationsListTabletFragment.getPagerAdapter(listener.fragment).notifyDataSetChanged();
		}
		
		// ... y después se finaliza la ordenación
		NotificationsListTabletFragment.endSorting(listener.fragment);
	}
}
