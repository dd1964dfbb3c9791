/*
 * Grows a view's layout height from 0 toward the container height stored on VideosTabletFragment,
 * setting containerHeight × interpolatedTime truncated to int each frame; for example, 600 at 0.5
 * gives 300. The target is read every frame, so it must be measured first.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import net.bridario.core.v2.tablet.fragments.VideosTabletFragment;

public final class VideoContainerHeightAnimation extends Animation {
    private final View view;
    private int animatedHeight;

    public VideoContainerHeightAnimation(View view) {
        super();
        this.view = view;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        animatedHeight = (int) (VideosTabletFragment.containerHeight * interpolatedTime);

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
