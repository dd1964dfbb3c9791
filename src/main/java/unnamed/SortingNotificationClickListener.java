/*
 * Handles a tap on a notification row. Like NotificationClickListener, it sets the fragment's
 * loyalty and gallery flags from the notification's category. It then opens the gallery, the
 * results fragment or the default activity. Unlike that listener it does not hide the keyboard.
 * Instead it posts a SortRunnable to the list view, delayed by half a second, which sorts the
 * notifications and ends the sorting state. The runnable reaches the fragment through this
 * listener's fragment field.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class SortingNotificationClickListener implements AdapterView.OnItemClickListener {
	
	final NotificationsListTabletFragment fragment;
	
	/**
	 * Constructor
	 */
	public SortingNotificationClickListener(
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
		
		// Unknown categories leave both flags unchanged, so the branch chosen below depends on the
		// fragment's previous values.
		if (categoryIndex != null) {
			
			CategoryInfo categoryInfo = AppConfig
					.getInstance(fragment.getActivity())
					.categories.get(categoryIndex.intValue());
			
			if (categoryInfo != null) {
				
				// Si la notificación es de tipo "normal"...
				if (categoryInfo.type.equals("push")) {
					
					// "push" and "calendar" categories both read the "loyalty" param; null passes
					// through when it is missing, and a non-Boolean value throws
					// ClassCastException.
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
					
					// The gallery flag is reset for every category that is found, so only
					// "gallery" leaves it true.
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
			// The notification is marked read even when no image paths are returned and the
			// gallery does not open.
			notification.markAsRead();
			
			if (imgPaths != null) {
				
				Intent galleryIntent = new Intent(NotificationsListTabletFragment.getContextOf(fragment), 
						ImageGalleryActivity.class);
				
				galleryIntent.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", 
						imgPaths);
				galleryIntent.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
				
				// The fragment's context is cast to Activity for the transition animation, so it
				// must be an Activity.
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

			if (AppConfig.hasStructuredResume(fragment.getActivity())) {
				   
				// At a count of zero this branch opens nothing, though the sort below is still
				// scheduled.
				if (ItemCounter.count > 0) {
				    
					NotificationsListTabletFragment.openNotificationResultsFragment(fragment, notification);
				}
			}
			else {
				
				// Passing the notification as an extra needs it to be Serializable or Parcelable.
				Intent intent = new Intent(fragment.getActivity(), 
						AppConfig.defaultActivity(fragment.getActivity()));
				
				intent.putExtra("com.bridario.puublix2.extra.notification", notification);
				
				fragment.startActivity(intent);
			}
		}
		
		// Se reordena la lista tras un breve retardo
		if (fragment.isAdded() && NotificationsListTabletFragment.getNotifications(fragment) != null) {
			
			// The attachment and null checks are made only when posting; SortRunnable itself runs
			// 500 ms later on the list view's thread.
			NotificationsListTabletFragment.getListView(fragment)
					.postDelayed(new SortRunnable(this), 500L);
		}
	}
}
