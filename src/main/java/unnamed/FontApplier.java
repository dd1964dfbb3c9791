/*
 * Walks a view tree depth-first, recursing into each nested ViewGroup and giving every TextView
 * the chosen typeface. Each recursion level asks FontType again, which returns its cached
 * typeface.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a font on every text view of a layout, keeping each view's bold/italic style.
 */
public final class FontApplier {

    private FontApplier() {
    }

    public static void applyFont(Context context, ViewGroup root, FontType font) {
        Typeface typeface = font.getTypeface(context);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyFont(context, (ViewGroup) child, font);
            } else if (child instanceof TextView) {
                TextView text = (TextView) child;
                Typeface current = text.getTypeface();
                // A view with no typeface yet gets NORMAL. Otherwise its existing style, for
                // example BOLD, is kept with the new family.
                text.setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
            }
        }
    }
}
