/*
 * Stand-in for the sugared list animations library (com.cuubonandroid.sugaredlistanimations), which is not served here:
 * the base adapter AnimatedListAdapter extends, with the members its subclasses use.
 */
package com.cuubonandroid.sugaredlistanimations;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class GenericBaseAdapter extends BaseAdapter {
    protected Context context;
    protected SpeedScrollListener scrollListener;
    protected List<? extends Object> items;
    protected SparseBooleanArray positionsMapper = new SparseBooleanArray();
    protected int size;
    protected int previousPostition = -1;
    protected double speed;
    protected long animDuration;
    protected View v;
    protected Interpolator interpolator;

    public GenericBaseAdapter(Context context, SpeedScrollListener scrollListener, List<? extends Object> items) {
        this.context = context;
        this.scrollListener = scrollListener;
        this.items = items;
        this.size = items.size();
        defineInterpolator();
    }

    protected abstract void defineInterpolator();

    protected abstract View getAnimatedView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This stub returns getAnimatedView's view unchanged, unlike the library, whose getView
        // also animates rows not yet shown, using the scroll listener's speed.
        return getAnimatedView(position, convertView, parent);
    }
}
