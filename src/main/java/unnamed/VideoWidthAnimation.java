/*
 * Grows a view's layout width from 0 toward the stored video width, setting videoWidth ×
 * interpolatedTime truncated to int each frame; for example, 960 at 0.5 gives 480.
 * SetVideoWidthListener must record videoWidth before the animation starts.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import net.bridario.core.v2.tablet.fragments.VideosTabletFragment;

public final class VideoWidthAnimation extends Animation {
    private final View view;
    private int animatedWidth;

    public VideoWidthAnimation(View view) {
        super();
        this.view = view;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        animatedWidth = (int) (VideosTabletFragment.videoWidth * interpolatedTime);

        //Sets new width
        view.getLayoutParams().width = animatedWidth;
        //request redraw
        view.requestLayout();
    }

    @Override
    public final boolean willChangeBounds() {
        return false;
    }
}
