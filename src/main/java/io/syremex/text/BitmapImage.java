/*
 * Wraps one Android Bitmap in a final field; get() returns that same object.
 */
package io.syremex.text;

import android.graphics.Bitmap;

/**
 * Holds an Android bitmap.
 */
public class BitmapImage {

    private final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap get() {
        return bitmap;
    }
}
