/*
 * On its first global layout, records the container's measured height and the video view's layout
 * height in the fragment's static fields, then unregisters itself so later layouts keep them. The
 * height animations use these values.
 */
package unnamed;

import android.view.ViewTreeObserver;

import net.bridario.core.v2.tablet.fragments.VideosTabletFragment;

public final class SetVideoHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VideosTabletFragment fragment;

    public SetVideoHeightListener(VideosTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {

        VideosTabletFragment.containerHeight = VideosTabletFragment.getContainerView().getMeasuredHeight();
        VideosTabletFragment.videoHeight = VideosTabletFragment.videoView.getLayoutParams().height;

        VideosTabletFragment.videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
