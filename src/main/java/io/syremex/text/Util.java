package io.syremex.text;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Font queries.
 */
public class Util {

    private final Paint paint = new Paint();

    /**
     * True when the typeface has a glyph for the code point.
     */
    public boolean canDisplay(Typeface typeface, int codePoint) {
        paint.setTypeface(typeface);
        return paint.hasGlyph(new String(new int[]{codePoint}, 0, 1));
    }
}
