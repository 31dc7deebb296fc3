package io.syremex.text.api;

import io.syremex.lang.interfaces.Freeable;

/**
 * A loaded font file, from which fonts of any size are made.
 */
public interface FontFace extends Freeable {

    /**
     * Identifies the face, e.g. the name of its cache file.
     */
    String id();

    /**
     * The platform font object for the given pixel size.
     */
    Object get(int size);

    /**
     * Factor from font units to pixels at the given size.
     */
    float pixelScalingFactor(int size);

    /**
     * Extra advance between two code points.
     */
    float kerning(int first, int second);
}
