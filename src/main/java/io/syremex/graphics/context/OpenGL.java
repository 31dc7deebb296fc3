package io.syremex.graphics.context;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The engine's GL calls, forwarded to OpenGL ES 2.0. Must be called on the GL thread.
 */
public final class OpenGL {

	public static final int GL_TRIANGLES = GLES20.GL_TRIANGLES;
	public static final int GL_FLOAT = GLES20.GL_FLOAT;
	public static final int GL_DYNAMIC_DRAW = GLES20.GL_DYNAMIC_DRAW;
	public static final int GL_BLEND = GLES20.GL_BLEND;
	public static final int GL_SRC_ALPHA = GLES20.GL_SRC_ALPHA;
	public static final int GL_ONE_MINUS_SRC_ALPHA = GLES20.GL_ONE_MINUS_SRC_ALPHA;

	private OpenGL() { }

	public static void glClear(int mask) {
		GLES20.glClear(mask);
	}

	public static void glEnable(int capability) {
		GLES20.glEnable(capability);
	}

	public static void glBlendFunc(int source, int destination) {
		GLES20.glBlendFunc(source, destination);
	}

	public static void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}

	public static int[] glGenBuffers(int n) {
		int[] buffers = new int[n];
		GLES20.glGenBuffers(n, buffers, 0);
		return buffers;
	}

	public static void glBindBuffer(int target, int buffer) {
		GLES20.glBindBuffer(target, buffer);
	}

	/** Uploads the floats from the buffer's position to its limit. */
	public static void glBufferData(int target, FloatBuffer data, int usage) {
		GLES20.glBufferData(target, data.remaining() * Float.BYTES, data, usage);
	}

	/** Uploads the shorts from the buffer's position to its limit. */
	public static void glBufferData(int target, ShortBuffer data, int usage) {
		GLES20.glBufferData(target, data.remaining() * Short.BYTES, data, usage);
	}

	public static void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	/** offset is in bytes into the bound index buffer. */
	public static void glDrawElements(int mode, int count, int type, int offset) {
		GLES20.glDrawElements(mode, count, type, offset);
	}

	/** A null array (a mesh made without GL buffers) deletes nothing. */
	public static void glDeleteBuffers(int[] buffers) {
		if (buffers != null) GLES20.glDeleteBuffers(buffers.length, buffers, 0);
	}

	public static void glUniform1i(int location, int value) {
		GLES20.glUniform1i(location, value);
	}

	public static void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	public static void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	/** stride and offset are in bytes; offset is into the bound vertex buffer. */
	public static void glVertexAttribPointer(int index, int size, int type, boolean normalized,
		int stride, long offset) {
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, (int) offset);
	}

	public static void glUniformMatrix4fv(int location, boolean transpose, float[] value) {
		GLES20.glUniformMatrix4fv(location, 1, transpose, value, 0);
	}

}
