/*
 * Animates a single float, position, between 0 and 1 and derives both children's bounds from it in
 * onLayout. open, close and toggle set the target in opened and start a chain of handler messages.
 * Each message runs step, which moves position by one eighth, requests layout and schedules the
 * next frame until the target is reached. The static methods read the two flags or run one step
 * for a given drawer.
 */
package net.bridario.core.v1.commons.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.bridario.uctl8479id4300.R;

import unnamed.DrawerClickListener;
import unnamed.DrawerHandler;

/**
 * A drawer that slides its content in from one edge of the screen (top, bottom, left or right,
 * attribute drawerDirection). Its first child is the handle, a tab centred on the content's inner
 * edge that travels with it and opens or closes it on a click; its second child is the content.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
    /**
     * These are the values of the drawerDirection attribute; any other value is laid out as
     * LEFT_TO_RIGHT by the default branch of onLayout.
     */
    private static final int TOP_TO_BOTTOM = 0;
    private static final int BOTTOM_TO_TOP = 1;
    private static final int LEFT_TO_RIGHT = 2;
    private static final int RIGHT_TO_LEFT = 3;
    private static final int MSG_ANIMATE = 1000;
    private static final int FRAME_MS = 16;
    /**
     * With STEP 0.125 a full travel takes 8 frames, about 8 × 16 = 128 ms. Because 0.125 is exact
     * in binary and Math.min and Math.max clamp, position lands exactly on 0 or 1, and the
     * equality test in step ends the animation.
     */
    private static final float STEP = 0.125f;

    private final int direction;
    private final Handler handler = new DrawerHandler(this);
    /** 0 closed, 1 open */
    private float position;
    /**
     * This is the target state: it is set as soon as open or close is called, before the content
     * has moved.
     */
    private boolean opened;
    private boolean animating;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
        direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_drawerDirection, LEFT_TO_RIGHT);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is the handle and child 1 the content; onLayout relies on that order and on both
        // children being present.
        getChildAt(0).setOnClickListener(new DrawerClickListener(this));
    }

    public static boolean isAnimating(MultiDirectionSlidingDrawer drawer) {
        return drawer.animating;
    }

    public static boolean isOpened(MultiDirectionSlidingDrawer drawer) {
        return drawer.opened;
    }

    /** One frame of the open/close animation (message 1000 of the drawer's handler) */
    public static void onAnimationStep(MultiDirectionSlidingDrawer drawer) {
        drawer.step();
    }

    public void open() {
        opened = true;
        startAnimation();
    }

    public void close() {
        opened = false;
        startAnimation();
    }

    public void toggle() {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    private void startAnimation() {
        animating = true;
        // Dropping pending frames keeps a single message chain. A reversal mid-way starts from the
        // current position, so a close at 0.5 takes four frames.
        handler.removeMessages(MSG_ANIMATE);
        handler.sendEmptyMessage(MSG_ANIMATE);
    }

    private void step() {
        float target = opened ? 1f : 0f;
        position = opened ? Math.min(target, position + STEP) : Math.max(target, position - STEP);
        requestLayout();
        if (position == target) {
            animating = false;
        } else {
            handler.sendEmptyMessageDelayed(MSG_ANIMATE, FRAME_MS);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both children are measured against the drawer's own specs, and the drawer takes the full
        // size those specs offer.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View handle = getChildAt(0), content = getChildAt(1);
        int w = r - l, h = b - t;
        int cw = content.getMeasuredWidth(), ch = content.getMeasuredHeight();
        int hw = handle.getMeasuredWidth(), hh = handle.getMeasuredHeight();
        int left, top;
        switch (direction) {
            case TOP_TO_BOTTOM:
                // Content 400 px high at position 0.5 gives top = -200, so half of it shows. At 0
                // it sits wholly above the view and only the handle, from y 0 to hh, is visible.
                top = (int) (-ch + position * ch);
                content.layout(0, top, cw, top + ch);
                handle.layout((w - hw) / 2, top + ch, (w + hw) / 2, top + ch + hh);
                break;
            case BOTTOM_TO_TOP:
                // This mirrors the top case: at position 0 the content starts at the bottom edge h
                // and the handle sits just above it.
                top = (int) (h - position * ch);
                content.layout(0, top, cw, top + ch);
                handle.layout((w - hw) / 2, top - hh, (w + hw) / 2, top);
                break;
            case RIGHT_TO_LEFT:
                left = (int) (w - position * cw);
                content.layout(left, 0, left + cw, ch);
                handle.layout(left - hw, (h - hh) / 2, left, (h + hh) / 2);
                break;
            default:
                // The content keeps its measured size and starts at 0 on the other axis; the
                // handle is centred on that axis at (h - hh) / 2.
                left = (int) (-cw + position * cw);
                content.layout(left, 0, left + cw, ch);
                handle.layout(left + cw, (h - hh) / 2, left + cw + hw, (h + hh) / 2);
                break;
        }
    }
}
