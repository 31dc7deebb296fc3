/*
 * Rasterises text with Android Paint and Canvas onto ARGB_8888 bitmaps, then copies the pixels
 * into direct ByteBuffers and recycles the bitmaps. setGlyph draws one code point and, on its
 * first call for a Font, also fills in that font's metrics. getText draws a whole string on one
 * line. getAtlas packs the given nodes through the inherited pack(), draws each node's image at
 * its packed position in one bitmap and frees the node. Results reach the caller through the
 * Callback, on the calling thread and before the method returns. canDisplay asks the Util helper,
 * and free() drops it.
 */
package io.syremex.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import io.syremex.collections.Array;
import io.syremex.lang.interfaces.Callback;
import io.syremex.util.Buffers;

import java.nio.ByteBuffer;
import java.util.Iterator;

final class GlyphRender extends GlyphRenderApi {

    private Util util;

    GlyphRender() {
        util = new Util();
    }

    @Override
    void setGlyph(final Glyph glyph, final int codePoint, final io.syremex.text.api.Font font, final Callback<Glyph> response) {
        final Font fontFace = (Font) font;

        // A code point is turned into a String, which is a surrogate pair for characters outside
        // the basic plane.
        final String character = new String(new int[]{codePoint}, 0, 1);

        Paint paint = new Paint(
                Paint.ANTI_ALIAS_FLAG |
                        Paint.LINEAR_TEXT_FLAG |
                        Paint.SUBPIXEL_TEXT_FLAG
        );
        paint.setTypeface((Typeface) fontFace.get());
        paint.setTextSize(fontFace.size());
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.LEFT);

        Paint.FontMetrics metrics = paint.getFontMetrics();

        // Font metrics are filled in once, on the first rendered glyph
        if (fontFace.height < 0) {
            fontFace.leading = metrics.leading;
            fontFace.descent = metrics.descent;
            // Android reports ascent as a negative distance above the baseline, so it is negated
            // to store a positive height.
            fontFace.ascent = -metrics.ascent;
            // With leading 0, descent 5.2 and ascent 18.6 (ascent sign already flipped), the sum
            // 23.8 rounds up to a height of 24.
            fontFace.height = (float) Math.ceil(fontFace.leading + fontFace.descent + fontFace.ascent);

            fontFace.missingGlyph = ' ';
        }

        float yOffset = -paint.ascent();

        float[] widths = new float[1];
        paint.getTextWidths(character, 0, 1, widths);
        float xOffset = widths[0];

        final int width = (int) Math.ceil(xOffset);
        // The cell height is the ascent truncated to an int, and the text is drawn with its
        // baseline raised by the descent. With ascent 18.6 and descent 5.2, the bitmap is 18 high
        // and the baseline sits at 13.4.
        final int height = (int) yOffset;

        // A glyph with no width or height returns without calling response, so the callback never
        // fires for it.
        if (width <= 0)
            return;
        if (height <= 0)
            return;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(character, 0,
                yOffset - paint.descent(), paint);

        // The glyph box starts at the origin and matches the bitmap size, and the advance keeps
        // the unrounded width.
        glyph.set(0, 0, width, height);
        glyph.advance = xOffset;

        // The bitmap is recycled inside imageToByteBuffer, so only the buffer holds the pixels
        // afterwards.
        glyph.bitmap = imageToByteBuffer(new BitmapImage(bitmap));

        response.run(glyph);
    }

    @Override
    public void getText(final String text, final io.syremex.text.api.Font font, final float scale, final Callback<TextImage> response) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTypeface((Typeface) font.get());
        paint.setTextSize(font.size());
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.LEFT);

        final float baseline = -paint.ascent();

        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 41.6 gives 42; an empty text
        // gets one pixel, as a bitmap cannot be 0 wide.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (paint.measureText(text) + 0.5f)),
                (int) (paint.descent() + baseline + 0.5f), Bitmap.Config.ARGB_8888);
        // The baseline sits one ascent below the top, so the ascent, descent and any descenders
        // all fit in the bitmap.
        new Canvas(bitmap).drawText(text, 0, baseline, paint);

        TextImage image = new TextImage(new BitmapImage(bitmap), text);
        image.mul(scale);
        image.value = null;

        response.run(image);
    }

    @Override
    @Deprecated
    public void getParagraph(String text, int maxWidth, int height, io.syremex.text.api.Font font, float scale, Callback<TextImage> response) {
        // This always answers with null, and the caller must handle that.
        response.run(null);
    }

    @Override
    public void getAtlas(final Array<AtlasNode> list, final int width, final int height, final int padding, boolean unused, final boolean rotated, final Callback<GlyphsAtlas> response) {
        GlyphsAtlas atlas = pack(list, width, height, padding, unused, rotated);
        // The glyph images are freed while the atlas is drawn, so the nodes cannot be drawn a
        // second time.
        atlas.data = imageToByteBuffer(createImage(
                atlas.glyphs, (int) atlas.width, (int) atlas.height
        ));

        response.run(atlas);
    }

    @Override
    boolean canDisplay(final int codePoint, final io.syremex.text.api.Font font) {
        return util.canDisplay((Typeface) font.get(), codePoint);
    }

    private BitmapImage createImage(final Array<AtlasNode> list, final int width, final int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Iterator<AtlasNode> it = list.iterator();
        AtlasNode node;
        while (it.hasNext()) {
            node = it.next();

            // Null entries in the list are skipped.
            if (node == null) continue;

            canvas.drawBitmap(node.image.get(), node.x, node.y, null);

            // Each node is freed right after it is drawn into the atlas bitmap.
            node.free();
        }

        return new BitmapImage(bitmap);
    }

    // Copies the pixels into a direct buffer and recycles the bitmap
    private ByteBuffer imageToByteBuffer(BitmapImage bitmap) {
        // The byte count is 4 per ARGB_8888 pixel, so a 10×20 bitmap needs 800 bytes.
        ByteBuffer buffer = Buffers.byteBuffer(bitmap.get().getByteCount());
        bitmap.get().copyPixelsToBuffer(buffer);
        // copyPixelsToBuffer leaves the position at the end. flip() moves it back to 0 and sets
        // the limit to the bytes written, so readers see exactly the pixels.
        buffer.flip();

        // The pixels are already copied, so recycling frees the bitmap memory; the bitmap cannot
        // be used after this.
        bitmap.get().recycle();

        return buffer;
    }

    @Override
    public void free() {
        // After free(), canDisplay can no longer be called.
        util = null;

        super.free();
    }

}
