package unnamed;

import android.widget.AbsListView;

import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;

public final class ListScrollListener implements AbsListView.OnScrollListener {
	
	final NotificationsListTabletFragment fragment;
	
	/**
	 * Listener que captura el scroll sobre el ListView de la
	 * pestaña con el listado de noticias
	 */
	public ListScrollListener(NotificationsListTabletFragment fragment) {
		
		this.fragment = fragment;
	}

	/**
	 * Comprueba si se ha dejado de mover el scroll del ListView...
	 */
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// El usuario está haciendo scroll...
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			
			// Any non-idle state, whether touch scrolling or a fling, marks the adapter as
			// scrolling. The sorting adapter must be non-null.
			NotificationsListTabletFragment.getPagerAdapter(fragment).scrolling = true;
		}
		// El usuario deja de hacer scroll...
		else {
			
			// Guarda la posición actual donde se encuentra
			NotificationsListTabletFragment.setListPosition(fragment, view.getFirstVisiblePosition());
			// The first visible position is saved only once scrolling stops, so it is always a
			// settled position.
			NotificationsListTabletFragment.getPagerAdapter(fragment).scrolling = false;
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {
	}
}
