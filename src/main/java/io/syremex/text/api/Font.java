package io.syremex.text.api;

/**
 * A font face at one size.
 */
public interface Font {

    /**
     * The platform font object (an android.graphics.Typeface on Android).
     */
    Object get();

    /**
     * Text size in pixels.
     */
    int size();
}
