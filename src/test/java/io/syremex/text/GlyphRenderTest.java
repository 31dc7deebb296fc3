/*
 * Tests GlyphRender with Paint replaced by a shadow of fixed metrics, so sizes come out as exact
 * numbers. The tests cover a glyph bitmap with its advance and the font height, a scaled text
 * image, which code points the typeface can draw, and the row packing of bitmaps into an atlas
 * buffer. Each render method hands its result to a callback that stores it in answer.
 */
package io.syremex.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;

import io.syremex.collections.Array;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = GlyphRenderTest.Metrics.class)
public class GlyphRenderTest {

	/** Paint with fixed metrics: ascent 15.6, descent 4.2, leading 1, 7.2 px a char (U+200B: 0). */
	@Implements(Paint.class)
	public static class Metrics extends ShadowPaint {
		@RealObject
		Paint real;

		@Implementation
		protected static float nAscent(long paint) {
			return -15.6f;
		}

		@Implementation
		protected static float nDescent(long paint) {
			return 4.2f;
		}

		@Implementation
		protected static float nGetFontMetrics(long paint, Paint.FontMetrics m, boolean locale) {
			m.ascent = -15.6f;
			m.descent = 4.2f;
			m.leading = 1;
			return 0;
		}

		@Implementation
		protected static float nGetTextAdvances(long paint, String text, int start, int end, int cs, int ce,
				int bidi, float[] advances, int index) {
			// Every advance in the range gets the width of the range's first char: 0 for a
			// zero-width space, else 7.2.
			Arrays.fill(advances, index, index + end - start, text.charAt(start) == '\u200B' ? 0 : 7.2f);
			return 0;
		}

		@Override
		@Implementation
		protected float measureText(String text) {
			return 7.2f * text.length();
		}

		@Implementation
		protected boolean hasGlyph(String text) {
			// Only a Paint with a typeface set reports glyphs, and then only for "A" and the
			// surrogate pair of U+1F600.
			return real.getTypeface() != null && (text.equals("A") || text.equals("\uD83D\uDE00"));
		}
	}

	private final GlyphRender render = new GlyphRender();
	private final FontFace face = new FontFace("res://fonts/Arvo-Regular.ttf");
	private final Font font = new Font(face, 32);
	private Object answer;

	@After
	public void tearDown() {
		new File(io.syremex.app.Files.cache(), "fonts/" + face.id()).delete();
	}

	@Test
	public void glyphGetsBitmapSizeAdvanceAndFontMetrics() {
		Glyph glyph = new Glyph();
		render.setGlyph(glyph, 'A', font, g -> answer = g);
		assertSame(glyph, answer);
		// The bitmap is 8 × 15 pixels at 4 bytes each, 480 bytes; the font height 21.0 sits just
		// above 15.6 + 4.2 + 1 = 20.8.
		assertEquals("8x15 7.2 480 21.0", glyph.width + "x" + glyph.height + " " + glyph.advance + " "
				+ glyph.bitmap.remaining() + " " + font.height);

		answer = null;
		// A zero-width space gets no callback, so answer stays null.
		render.setGlyph(new Glyph(), 0x200B, font, g -> answer = g);
		assertNull(answer);
	}

	@Test
	public void textImageIsRoundedAndScaledAndCanDisplayAsksTheTypeface() {
		render.getText("Hi", font, .5f, image -> answer = image);
		TextImage image = (TextImage) answer;
		// 14 × 20 are 14.4 (two chars at 7.2) and 19.8 (15.6 + 4.2) rounded; scale .5 halves them
		// to 7 × 10, and value stays null.
		assertEquals("14x20 7.0x10.0 null", image.image.get().getWidth() + "x" + image.image.get().getHeight()
				+ " " + image.width + "x" + image.height + " " + image.value);
		render.getText("", font, 1, empty -> answer = empty);
		assertEquals(1, ((TextImage) answer).width, 0);
		assertTrue(render.canDisplay('A', font));
		assertTrue(render.canDisplay(0x1F600, font));
		assertFalse(render.canDisplay('B', font));
	}

	@Test
	public void atlasPacksNodesInRows() {
		Array<AtlasNode> list = new Array<>();
		int[][] sizes = {{10, 20}, {30, 10}, null, {10, 10}, {40, 40}};
		for (int[] s : sizes)
			list.add(s == null ? null : new AtlasNode(new BitmapImage(Bitmap.createBitmap(s[0], s[1], Bitmap.Config.ARGB_8888))));
		// Packs into 48 × 64 with gap 2. Node 0 goes to (2,2) and node 1 to x = 2 + 10 + 2 = 14.
		// Node 3 would end at 46 + 10 > 48, so it opens a row at y = 2 + 20 + 2 = 24. The 40 × 40
		// node fits nowhere and the null entry is skipped, which leaves 3 glyphs.
		render.getAtlas(list, 48, 64, 2, false, false, atlas -> answer = atlas);
		GlyphsAtlas atlas = (GlyphsAtlas) answer;
		assertEquals(3, atlas.glyphs.size);
		assertEquals(48 * 64 * 4, atlas.data.remaining());
		AtlasNode third = list.get(3);
		assertEquals("2,2 14,2 2,24", list.get(0).x + "," + list.get(0).y + " " + list.get(1).x + ","
				+ list.get(1).y + " " + third.x + "," + third.y);
		// u holds the left and right x over 48 and v the bottom and top y over 64, so v runs from
		// 34 to 24.
		assertArrayEquals(new float[]{2 / 48f, 12 / 48f, 34 / 64f, 24 / 64f},
				new float[]{third.region.u.x, third.region.u.y, third.region.v.x, third.region.v.y}, 1e-6f);
		// A placed node has its image cleared, while the node left out keeps its own.
		assertNull(third.image);
		assertNotNull(list.get(4).image);
	}
}
