/*
 * Stand-in for the sugared list animations library (com.cuubonandroid.sugaredlistanimations), which is not served here:
 * the scroll listener that measures how fast a list scrolls, read by the animated adapters.
 */
package com.cuubonandroid.sugaredlistanimations;

import android.widget.AbsListView;

public class SpeedScrollListener implements AbsListView.OnScrollListener {
    private int previousFirstVisibleItem = 0;
    private long previousEventTime = 0;
    private double speed = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (previousFirstVisibleItem != firstVisibleItem) {
            long currTime = System.currentTimeMillis();
            long timeToScrollOneElement = currTime - previousEventTime;
            speed = ((double) 1 / Math.max(timeToScrollOneElement, 1)) * 1000;
            previousFirstVisibleItem = firstVisibleItem;
            previousEventTime = currTime;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Items per second of the last scroll step. */
    public double getSpeed() {
        return speed;
    }
}
