/*
 * Hides the fragment's shared static video view with INVISIBLE when run, so the view keeps its
 * place in the layout but is not drawn.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.tablet.fragments.VideosTabletFragment;

public final class HideVideoViewRunnable implements Runnable {
    final VideosTabletFragment fragment;

    public HideVideoViewRunnable(VideosTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        VideosTabletFragment.videoView.setVisibility(View.INVISIBLE);
    }
}
