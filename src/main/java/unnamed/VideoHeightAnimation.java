/*
 * Grows a view's layout height from 0 toward the stored video height, setting videoHeight ×
 * interpolatedTime truncated to int each frame; for example, 405 at 0.5 gives 202.
 * SetVideoHeightListener must record videoHeight before the animation starts.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import net.bridario.core.v2.tablet.fragments.VideosTabletFragment;

public final class VideoHeightAnimation extends Animation {
    private final View view;
    private int animatedHeight;

    public VideoHeightAnimation(View view) {
        super();
        this.view = view;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        animatedHeight = (int) (VideosTabletFragment.videoHeight * interpolatedTime);

        //Sets new height
        view.getLayoutParams().height = animatedHeight;
        //request redraw
        view.requestLayout();
    }

    @Override
    public final boolean willChangeBounds() {
        return false;
    }
}
