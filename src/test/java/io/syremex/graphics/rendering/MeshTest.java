/*
 * Checks, through the GlCalls shadow that records each GL call as a string and keeps the uploaded
 * float and short arrays, that Mesh binds and fills its vertex and index buffers. A mesh with
 * indexes is drawn as elements and one with none as arrays.
 */
package io.syremex.graphics.rendering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;

import io.syremex.graphics.context.GlCalls;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlCalls.class)
public class MeshTest {

	@Test
	public void uploadsBindsAndDrawsByElementsOrArrays() {
		GlCalls.reset();
		Mesh mesh = new Mesh(4, 6, 2);
		assertEquals(8, mesh.getVertexSize());
		// Offset 2 skips the leading 9 and 0, so the eight floats uploaded, 32 bytes, start at the
		// second 0.
		mesh.setVertices(new float[]{9, 0, 0, 0, 1, 1, 2, 1, 1, 0}, 2);
		mesh.setIndexes(new short[]{0, 1, 2, 2, 3, 0});
		mesh.bindBuffers();
		mesh.setBuffersData(GLES20.GL_STATIC_DRAW);
		mesh.draw(GLES20.GL_TRIANGLES, 0, 6);
		// Starting at index 3 shows up as byte offset 6, since each unsigned short index takes 2
		// bytes.
		mesh.draw(GLES20.GL_TRIANGLES, 3, 3);
		assertEquals(List.of("bind 34962 1", "bind 34963 2", "data 34962 32 35044", "data 34963 12 35044",
				"elements 4 6 5123 0", "elements 4 3 5123 6"), GlCalls.calls);
		assertArrayEquals(new float[]{0, 0, 1, 1, 2, 1, 1, 0}, GlCalls.floats, 0);
		assertArrayEquals(new short[]{0, 1, 2, 2, 3, 0}, GlCalls.shorts);

		GlCalls.calls.clear();
		Mesh lines = new Mesh(3, 0, 2);
		// With zero indexes the mesh has only a vertex buffer, and buffer ids keep counting from
		// the first mesh, so it gets 3.
		assertEquals(1, lines.getBuffers().length);
		lines.bindVertexBuffer();
		lines.draw(GLES20.GL_LINES, 0, 3);
		assertEquals(List.of("bind 34962 3", "arrays 1 0 3"), GlCalls.calls);
	}
}
