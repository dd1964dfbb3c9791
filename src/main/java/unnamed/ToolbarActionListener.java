/*
 * Maps toolbar action codes to fragment operations: 1 reloads through filterWithOptions, 2 reveals
 * and focuses the search field, and 3 shuffles the notifications. Action 3 shows the no-data
 * message when the list is null or empty. Action 2 shows it only when the list is empty but not
 * null. Any other code does nothing.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class ToolbarActionListener implements ToolbarCallback {
	
	final NotificationsListTabletFragment fragment;
	
	/**
	 * Constructor
	 */
	public ToolbarActionListener(NotificationsListTabletFragment fragment) {
		
		this.fragment = fragment;
	}
	
	@Override
	public final void onAction(int action) {
		
		// Recargar
		if (action == 1) {
			
			NotificationsListTabletFragment.filterWithOptions(fragment);
		}
		// Mostrar búsqueda
		else if (action == 2) {
			
			// A null list falls through to the search view; only a list that exists and is empty
			// shows the message.
			if (NotificationsListTabletFragment.getNotifications(fragment) != null && 
					NotificationsListTabletFragment.getNotifications(fragment).size() == 0) {
				
				fragment.showMessage(R.string.no_data_2);
			}
			else {
				
				// Cambiar icono
				if (!NotificationsListTabletFragment.isShowingSearchView(fragment)) {
					
					View searchView = NotificationsListTabletFragment.getSearchView(fragment);
					// checked is always true here because this block runs only while the search
					// view is hidden, so this path only ever shows it.
					boolean checked = !NotificationsListTabletFragment.isShowingSearchView(fragment);
					
					NotificationsListTabletFragment.setShowingSearchView(fragment, checked);
					NotificationsListTabletFragment.setFilterVisibility(fragment, searchView, 
							checked, true);
				}
				
				// Solicitar foco en el editText
				NotificationsListTabletFragment.getSearchField(fragment).requestFocus();
			}
		}
		// Ordenación aleatoria
		else if (action == 3) {
			
			if (NotificationsListTabletFragment.getNotifications(fragment) != null && 
					NotificationsListTabletFragment.getNotifications(fragment).size() != 0) {
				
				// A shuffle starts only while random sorting is off; once it is on, further taps
				// do nothing until the flag is cleared.
				if (!NotificationsListTabletFragment.isSortingRandomly(fragment)) {
					
					// Indicar que se está ordenando aleatoriamente
					NotificationsListTabletFragment.startSorting(fragment);
					
					// Ordenamos aleatoriamente
					NotificationsListTabletFragment.getPagerAdapter(fragment).shuffle();
					
					// Notificar al adaptador...
					NotificationsListTabletFragment.getPagerAdapter(fragment).notifyDataSetChanged();
				}
			}
			else {
				
				fragment.showMessage(R.string.no_data_2);
			}
		}
	}
}
