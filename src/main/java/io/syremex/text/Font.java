package io.syremex.text;

import io.syremex.text.api.FontFace;

/**
 * A font face at one size, with the metrics GlyphRender fills in on the first rendered glyph.
 */
public class Font implements io.syremex.text.api.Font {

    private final FontFace face;
    private final int size;

    /**
     * Negative until the metrics are known.
     */
    float height = -1;
    float leading;
    float descent;
    float ascent;

    /**
     * Code point drawn in place of one the font cannot display.
     */
    int missingGlyph;

    public Font(FontFace face, int size) {
        this.face = face;
        this.size = size;
    }

    @Override
    public Object get() {
        return face.get(size);
    }

    @Override
    public int size() {
        return size;
    }
}
