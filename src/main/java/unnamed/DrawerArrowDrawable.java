package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawer indicator: three bars ("menu") that turn into a back arrow as the drawer opens
 * (progress 0 closed, 1 open).
 */
public final class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private float progress;

    public DrawerArrowDrawable(Resources resources) {
        size = 24 * resources.getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX(), cy = bounds.exactCenterY(), half = size / 3;
        float gap = size / 4;
        // Middle bar: stays, shortens a little on the right side of the arrow
        canvas.drawLine(cx - half, cy, cx + half - progress * half / 3, cy, paint);
        // Top and bottom bars: turn around their left end into the arrow's head
        float endX = cx + half - progress * half;
        float endY = gap - progress * gap * 0.4f;
        canvas.drawLine(cx - half, cy - gap + progress * gap, endX, cy - endY, paint);
        canvas.drawLine(cx - half, cy + gap - progress * gap, endX, cy + endY, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
