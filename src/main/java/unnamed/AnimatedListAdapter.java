/*
 * Supplies list rows that animate into place the first time they appear while scrolling forward.
 * Subclasses build the row in createView, and getAnimatedView wraps that call, recording animated
 * positions so a row is not animated again.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.cuubonandroid.sugaredlistanimations.GenericBaseAdapter;
import com.cuubonandroid.sugaredlistanimations.SpeedScrollListener;

import java.util.List;

public abstract class AnimatedListAdapter extends GenericBaseAdapter {
    public AnimatedListAdapter(Context context, SpeedScrollListener scrollListener, List<? extends Object> objects) {
        super(context, scrollListener, objects);
    }

    @Override
    protected void defineInterpolator() {
        this.interpolator = new DecelerateInterpolator();
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        this.v = createView(position, convertView, parent);
        // A row is animated only if it exists, its position is not yet marked in positionsMapper,
        // and it lies beyond the last animated position. For example, after rows 0 to 7 were
        // shown, scrolling back to row 3 returns it without animation.
        if (!(this.v == null || this.positionsMapper.get(position) || position <= this.previousPostition)) {
            this.speed = this.scrollListener.getSpeed();
            this.animDuration = 1000;
            if (this.animDuration > 1000) {
                this.animDuration = 1000;
            }
            this.previousPostition = position;
            this.v.setTranslationX(0.0f);
            // Brings the row's Y offset and rotation back to zero over 1000 ms with no start
            // delay.
            this.v.animate().translationY(0.0f).rotation(0.0f).setDuration(this.animDuration).setStartDelay(0).start();
            this.positionsMapper.put(position, true);
        }
        return this.v;
    }

    protected abstract View createView(int position, View convertView, ViewGroup parent);
}
