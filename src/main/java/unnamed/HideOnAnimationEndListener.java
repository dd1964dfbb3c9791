package unnamed;

import android.view.View;
import android.view.animation.Animation;

import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;

/**
 * Listener que espera a que la animación de ocultación de un view termine para
 * ocultarlo por completo (unset visibility)
 */
public final class HideOnAnimationEndListener implements Animation.AnimationListener {
	
	final NotificationsListTabletFragment fragment;
	
	// Vista sobre la que se encuentra el listener
	private final View targetView;
	
	public HideOnAnimationEndListener(NotificationsListTabletFragment fragment, View targetView) {
		
		this.fragment = fragment;
		this.targetView = targetView;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		
		// Set to GONE, not INVISIBLE, so the view stops taking layout space. The hide animation
		// alone does not change the view's visibility.
		targetView.setVisibility(View.GONE);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }
}
