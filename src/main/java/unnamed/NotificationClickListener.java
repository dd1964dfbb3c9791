/*
 * Handles a tap on a row of the notifications list by sending that notification to one of three
 * places. It looks up the notification's category in AppConfig to set the fragment's loyalty and
 * gallery flags. It then opens the image gallery, the structured results fragment, or the
 * configured default detail activity. Whichever branch runs, the soft keyboard of the search field
 * is hidden at the end. The listener keeps no state of its own; the flags live in the fragment and
 * are read back right after being set.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.util.ArrayList;

import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class NotificationClickListener implements AdapterView.OnItemClickListener {
	
	final NotificationsListTabletFragment fragment;
	
	/**
	 * Constructor
	 */
	public NotificationClickListener(
			NotificationsListTabletFragment fragment) {
		
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, 
			long id) {
		
		// Objeto notificación
		Notification notification = (Notification) NotificationsListTabletFragment
				.getPagerAdapter(fragment).getItem(position);
		
		NetworkUtils.isConnected(fragment.getActivity());
		
		// Información sobre la categoría de la noticia actual
		Integer categoryIndex = AppConfig.getInstance(fragment.getActivity())
				.categoryIndexes.get(notification.getCategory());
		
		// A category with no entry in categoryIndexes leaves the loyalty and gallery flags at
		// whatever the fragment already holds, so the branch taken below follows those earlier
		// values.
		if (categoryIndex != null) {
			
			CategoryInfo categoryInfo = AppConfig.getInstance(fragment.getActivity())
			.categories.get(categoryIndex.intValue());
			
			if (categoryInfo != null) {
				
				// Si la notificación es de tipo "normal"...
				if (categoryInfo.type.equals("push")) {
					
					// Both "push" and "calendar" categories take loyalty from the "loyalty" param;
					// a missing param passes null, and a non-Boolean value throws
					// ClassCastException at the cast.
					NotificationsListTabletFragment.setHasLoyalty(fragment, 
							(Boolean) categoryInfo.params.get("loyalty"));
				}
				// ... si es de tipo "evento"...
				else if (categoryInfo.type.equals("calendar")) {
					
					NotificationsListTabletFragment.setHasLoyalty(fragment, 
							(Boolean) categoryInfo.params.get("loyalty"));
				}
				
				// ... si es de tipo "galería"
				if (categoryInfo.type.equals("gallery")) {
					
					// Every category that is found resets the gallery flag, so only a "gallery"
					// category leaves it true.
					NotificationsListTabletFragment.setHasGallery(fragment, true);
				}
				else NotificationsListTabletFragment.setHasGallery(fragment, false);
			}
		}
		
		// Si contiene imágenes se abre la galería
		if (NotificationsListTabletFragment.hasGallery(fragment)) {
			
			ArrayList<String> imgPaths = NotificationsListTabletFragment
					.getGalleryImagesPaths(fragment, notification.get_id());
			
			// Marcar la notificación como leída
			notification.setContext(NotificationsListTabletFragment.getContextOf(fragment));
			// The notification is marked read before the paths are checked, so it counts as read
			// even when no image paths come back and nothing opens.
			notification.markAsRead();
			
			if (imgPaths != null) {
				
				// The gallery opens at the first image, index 0. The fragment's context is then
				// cast to Activity for the transition, so that context must be an Activity.
				Intent galleryIntent = new Intent(NotificationsListTabletFragment.getContextOf(fragment), 
						ImageGalleryActivity.class);
				galleryIntent.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", imgPaths);
				galleryIntent.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
				
				NotificationsListTabletFragment.getContextOf(fragment).startActivity(galleryIntent);
				((Activity) NotificationsListTabletFragment.getContextOf(fragment))
						.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
			}
		}
		// Datos estructurados
		else if (NotificationsListTabletFragment.hasStructuredData(fragment)) {
			
			NotificationsListTabletFragment.openNotificationResultsFragment(fragment, notification);
		}
		// Ir a detalles de la noticia
		else {
			
			// With a structured resume configured, the results fragment opens only when
			// ItemCounter.count is above zero; at zero the tap opens nothing here.
			if (AppConfig.hasStructuredResume(fragment.getActivity())) {
				   
				if (ItemCounter.count > 0) {
				    
					NotificationsListTabletFragment.openNotificationResultsFragment(fragment, notification);
				}
			}
			else {
				
				// The notification travels as an intent extra, which needs Notification to be
				// Serializable or Parcelable for this putExtra overload.
				Intent intent = new Intent(fragment.getActivity(), 
						AppConfig.defaultActivity(fragment.getActivity()));
				
				intent.putExtra("com.bridario.puublix2.extra.notification", notification);
				
				fragment.startActivity(intent);
			}
		}

		// Ocultar teclado cuando se pulsa sobre un elemento de la lista de resultados
		InputMethodManager imm = (InputMethodManager) fragment.getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
	
		// Runs after whichever branch was taken. getSearchField must be non-null here.
		imm.hideSoftInputFromWindow(NotificationsListTabletFragment.getSearchField(fragment)
				.getWindowToken(), 0);
	}
	
}
