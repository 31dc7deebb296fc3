/*
 * Checks PolyLine normals and miters: a vertical segment gets normal (1, 0) and miter 1, a
 * straight join keeps miter 1, and a right-angle join gives miter √2 with a diagonal unit normal.
 */
package io.syremex.graphics.drawing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PolyLineTest {

	@Test
	public void singleSegmentAndMiterJoins() {
		PolyLine line = new PolyLine();
		line.single(1, 1, 1, 5);
		assertEquals(1, line.normal.x, 1e-6f);
		assertEquals(0, line.normal.y, 1e-6f);
		assertEquals(1, line.miter, 0);

		line.join(0, 0, 2, 0, 4, 0);
		assertEquals(1, line.miter, 1e-6f);
		assertEquals(-1, line.normal.y, 1e-6f);

		line.join(0, 0, 2, 0, 2, 2);
		assertEquals((float) Math.sqrt(2), line.miter, 1e-5f);
		assertEquals(Math.sqrt(.5), line.normal.x, 1e-5f);
		assertEquals(-Math.sqrt(.5), line.normal.y, 1e-5f);

		line.single(0, 0, 3, 0);
		assertEquals(1, line.miter, 0);
	}
}
