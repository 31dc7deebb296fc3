/*
 * Drives the particle renderer under the GlCalls shadow, which records each GL call as a string
 * and keeps the uploaded floats. It checks the call order and the vertex data of queued circles,
 * both with per-vertex colour and without it.
 */
package io.syremex.xy.particles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.syremex.colors.RGBA;
import io.syremex.graphics.context.GlCalls;
import io.syremex.graphics.textures.TextureRegion;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlCalls.class)
public class ParticlesRenderTest {

	@Test
	public void circlesWriteCornersAndColoursThenDraw() {
		// GlCalls holds static state, so it is reset first; the buffers then get ids 1 and 2 here,
		// and 3 and 4 for the second renderer.
		GlCalls.reset();
		ParticlesRender render = new ParticlesRender(2, true);
		TextureRegion region = new TextureRegion();
		region.u.to(.25f, .5f);
		region.v.to(1, .75f);
		RGBA color = new RGBA(255, 0, 51, .5f);
		// Drawing with nothing queued must make no GL call at all.
		render.draw();
		assertTrue(GlCalls.calls.isEmpty());

		render.circle(10, 20, 2, 0, region, color);
		render.circle(0, 0, 1, (float) Math.PI / 2, region, color);
		render.draw();
		// Each vertex is 8 floats (x, y, u, v, r, g, b, a): a stride of 32 bytes with colour at
		// byte 16; two quads give 12 indices in 24 bytes and 2 × 4 × 32 = 256 bytes of vertices.
		assertEquals(List.of("bind 34962 1", "bind 34963 2", "attrib 4 5126 32 0", "attrib 4 5126 32 16",
				"data 34963 24 35048", "data 34962 256 35048", "elements 4 12 5123 0"), GlCalls.calls);
		// Corners run (x-r, y-r), (x-r, y+r), (x+r, y+r), (x+r, y-r) with u.x/v.x, u.x/v.y,
		// u.y/v.y, u.y/v.x; colour 255, 0, 51 becomes 1, 0, 0.2. The quarter-turned circle starts
		// at (1, -1) instead of (-1, -1).
		assertArrayEquals(new float[]{
				8, 18, .25f, 1, 1, 0, .2f, .5f, 8, 22, .25f, .75f, 1, 0, .2f, .5f,
				12, 22, .5f, .75f, 1, 0, .2f, .5f, 12, 18, .5f, 1, 1, 0, .2f, .5f,
				1, -1, .25f, 1, 1, 0, .2f, .5f, -1, -1, .25f, .75f, 1, 0, .2f, .5f,
				-1, 1, .5f, .75f, 1, 0, .2f, .5f, 1, 1, .5f, 1, 1, 0, .2f, .5f}, GlCalls.floats, 1e-6f);

		GlCalls.calls.clear();
		render.circle(0, 0, 1, 0, region, color);
		render.draw();
		// One circle now uploads 128 bytes and draws 6 indices, so the previous draw emptied the
		// queue.
		assertEquals(List.of("data 34962 128 35048", "elements 4 6 5123 0"), GlCalls.calls.subList(4, 6));

		// Without colour there is one attribute of 4 floats, a 16-byte stride and 64 bytes per
		// quad; a null colour is accepted.
		ParticlesRender plain = new ParticlesRender(1);
		plain.circle(5, 5, 1, 0, region, null);
		GlCalls.calls.clear();
		plain.draw();
		assertEquals(List.of("bind 34962 3", "bind 34963 4", "attrib 4 5126 16 0", "data 34963 12 35048",
				"data 34962 64 35048", "elements 4 6 5123 0"), GlCalls.calls);
		assertArrayEquals(new float[]{4, 4, .25f, 1, 4, 6, .25f, .75f, 6, 6, .5f, .75f, 6, 4, .5f, 1},
				GlCalls.floats, 0);
	}
}
