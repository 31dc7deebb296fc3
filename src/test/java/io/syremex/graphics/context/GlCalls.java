/*
 * Robolectric routes these GLES20 methods here. Buffer binds, uploads, attribute pointers, draws
 * and program deletes are appended as text to calls, and uploads keep a copy of their float or
 * short data for asserts.
 */
package io.syremex.graphics.context;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Test shadow of GLES20 that records the buffer and draw calls and the data uploaded; reset() per test. */
@Implements(GLES20.class)
public class GlCalls extends ShadowGLES20 {

	public static final List<String> calls = new ArrayList<>();
	public static float[] floats;
	public static short[] shorts;
	/**
	 * Counts issued buffer ids, so after reset they start at 1.
	 */
	private static int ids;

	public static void reset() {
		calls.clear();
		floats = null;
		shorts = null;
		ids = 0;
	}

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		// Ids are filled in order from offset: n = 2 right after reset gives 1 and 2.
		for (int i = 0; i < n; i++) buffers[offset + i] = ++ids;
	}

	@Implementation
	protected static void glBindBuffer(int target, int buffer) {
		calls.add("bind " + target + " " + buffer);
	}

	@Implementation
	protected static void glBufferData(int target, int size, Buffer data, int usage) {
		calls.add("data " + target + " " + size + " " + usage);
		// duplicate() copies the remaining elements without moving the caller's buffer position.
		if (data instanceof FloatBuffer f) f.duplicate().get(floats = new float[f.remaining()]);
		if (data instanceof ShortBuffer s) s.duplicate().get(shorts = new short[s.remaining()]);
	}

	@Implementation
	protected static void glVertexAttribPointer(int index, int size, int type, boolean norm, int stride, int offset) {
		calls.add("attrib " + size + " " + type + " " + stride + " " + offset);
	}

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, int offset) {
		calls.add("elements " + mode + " " + count + " " + type + " " + offset);
	}

	@Implementation
	protected static void glDeleteProgram(int program) {
		calls.add("delete");
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		calls.add("arrays " + mode + " " + first + " " + count);
	}
}
