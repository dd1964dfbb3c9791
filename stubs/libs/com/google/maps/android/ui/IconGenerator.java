/* Stand-in for android-maps-utils' IconGenerator: draws a content view into a bitmap. */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

public class IconGenerator {

    private View contentView;

    public IconGenerator(Context context) {
        this.contentView = new TextView(context);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /** Draws the content view (a TextView content view gets the text) into a bitmap of its measured size. */
    public Bitmap makeIcon(String text) {
        if (contentView instanceof TextView) ((TextView) contentView).setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(unspecified, unspecified);
        int w = Math.max(1, contentView.getMeasuredWidth()), h = Math.max(1, contentView.getMeasuredHeight());
        contentView.layout(0, 0, w, h);
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(icon));
        return icon;
    }
}
