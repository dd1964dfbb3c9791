/*
 * On its first global layout, sizes the video view to the container width minus the side panel,
 * then unregisters itself so later layouts keep the stored widths.
 */
package unnamed;

import android.view.ViewTreeObserver;

import net.bridario.core.v2.tablet.fragments.VideosTabletFragment;

public final class SetVideoWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VideosTabletFragment fragment;

    public SetVideoWidthListener(VideosTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {

        VideosTabletFragment.containerWidth = VideosTabletFragment.getContainerView().getMeasuredWidth();
        // For example, a container of 1280 and a panel of 320 give a video width of 960, which
        // VideoWidthAnimation uses as its target.
        VideosTabletFragment.videoView.getLayoutParams().width = VideosTabletFragment.containerWidth - VideosTabletFragment.getSidePanelView().getMeasuredWidth();
        VideosTabletFragment.videoWidth = VideosTabletFragment.videoView.getLayoutParams().width;

        VideosTabletFragment.videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
