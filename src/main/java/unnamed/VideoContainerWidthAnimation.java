/*
 * Grows a view's layout width from 0 toward the container width stored on VideosTabletFragment,
 * setting containerWidth × interpolatedTime truncated to int each frame; for example, 1280 at 0.25
 * gives 320. The target is read every frame, so it must be measured first.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import net.bridario.core.v2.tablet.fragments.VideosTabletFragment;

public final class VideoContainerWidthAnimation extends Animation {
    private final View view;
    private int animatedWidth;

    public VideoContainerWidthAnimation(View view) {
        super();
        this.view = view;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        animatedWidth = (int) (VideosTabletFragment.containerWidth * interpolatedTime);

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
