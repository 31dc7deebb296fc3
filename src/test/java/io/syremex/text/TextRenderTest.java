/*
 * Checks the vertex and index data that TextRender sends through GlCalls. Each add writes one quad
 * in the current colour, the buffers grow past their starting capacity, and draw uploads the quads
 * and then empties them. With more than one texture, each vertex also carries a texture selector.
 */
package io.syremex.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.GlCalls;
import io.syremex.graphics.textures.Texture;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlCalls.class)
public class TextRenderTest {

	/**
	 * A 10 × 20 node whose region gives u from .25 to .5 and v from 1 to .75.
	 */
	private static AtlasNode node(int textureIndex) {
		AtlasNode node = new AtlasNode(new BitmapImage(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888)));
		node.region.u.to(.25f, .5f);
		node.region.v.to(1, .75f);
		node.textureIndex = textureIndex;
		return node;
	}

	@Test
	public void addWritesQuadsGrowsAndDrawResets() {
		GlCalls.reset();
		TextRender render = new TextRender(1);
		render.rgba(255, 0, 0, 1);
		// 5.1, 7.1 comes out as 5, 7. The quad runs (x,y), (x,y+h), (x+w,y+h), (x+w,y), with 8
		// floats a vertex: position, texture coords and colour scaled to 0..1.
		render.add(node(0), 5.1f, 7.1f);
		render.rgba(0, 0, 255, .5f);
		render.add(node(0), 0.1f, 0.1f);
		render.draw(new float[16]);
		// Two 16-byte attributes share a 32-byte stride; 256 bytes are two quads of 4 vertices × 8
		// floats × 4 bytes, drawn as 12 indices.
		assertEquals(List.of("bind 34962 1", "bind 34963 2", "attrib 4 5126 32 0", "attrib 4 5126 32 16",
				"data 34962 256 35048", "data 34963 48 35048", "elements 4 12 5123 0"), GlCalls.calls);
		assertArrayEquals(new float[]{
				5, 7, .25f, 1, 1, 0, 0, 1, 5, 27, .25f, .75f, 1, 0, 0, 1,
				15, 27, .5f, .75f, 1, 0, 0, 1, 15, 7, .5f, 1, 1, 0, 0, 1,
				0, 0, .25f, 1, 0, 0, 1, .5f, 0, 20, .25f, .75f, 0, 0, 1, .5f,
				10, 20, .5f, .75f, 0, 0, 1, .5f, 10, 0, .5f, 1, 0, 0, 1, .5f}, GlCalls.floats, 1e-5f);
		assertArrayEquals(new short[]{0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4}, Arrays.copyOf(GlCalls.shorts, 12));

		GlCalls.calls.clear();
		// The last draw emptied the quads, so this one makes no GL calls, and the next upload
		// holds just one quad, 32 floats.
		render.draw();
		assertTrue(GlCalls.calls.isEmpty());
		render.add(node(0), 0.1f, 0.1f);
		render.draw();
		assertEquals(32, GlCalls.floats.length);
	}

	@Test
	public void moreTexturesAddSelectors() {
		GlCalls.reset();
		TextRender single = new TextRender(1);
		// The maximum is static, so the finally block puts it back to 1.
		TextRender.setMaxTextures(2);
		try {
			assertTrue(single.addTexture(new Texture()));
			assertFalse(single.addTexture(new Texture()));
			single.shader(new ShaderProgram("", ""));
			assertFalse(GlCalls.calls.contains("delete"));
			TextRender render = new TextRender(1, false);
			assertTrue(render.addTexture(new Texture()));
			assertTrue(render.addTexture(new Texture()));
			assertFalse(render.addTexture(new Texture()));
			render.add(node(1), 0.1f, 0.1f);
			render.draw();
			// With two textures the stride grows to 48 bytes, and a third attribute at offset 32
			// carries the selector: node(1) gets 0, 1, 0, 0 after the default colour 0, 0, 0, 1.
			assertEquals(List.of("attrib 4 5126 48 0", "attrib 4 5126 48 16", "attrib 4 5126 48 32"),
					GlCalls.calls.subList(2, 5));
			assertArrayEquals(new float[]{0, 0, .25f, 1, 0, 0, 0, 1, 0, 1, 0, 0}, Arrays.copyOf(GlCalls.floats, 12), 1e-5f);
			assertEquals(48, GlCalls.floats.length);
		} finally {
			TextRender.setMaxTextures(1);
		}
	}
}
