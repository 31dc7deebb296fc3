package io.syremex.xy.utils;

/**
 * Orthographic camera over the rectangle x..x+width, y..y+height (y up), as a column-major
 * OpenGL matrix.
 */
public class OrthoCamera {

	private final float[] matrix = new float[16];
	private float x, y, width, height;

	public OrthoCamera(float x, float y, float width, float height) {
		set(x, y, width, height);
		set();
	}

	/** Sets the rectangle only; set() recomputes the matrix. */
	public OrthoCamera set(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		return this;
	}

	/** Recomputes the matrix from the rectangle, with depth -1..1. */
	public OrthoCamera set() {
		float right = x + width, top = y + height;
		java.util.Arrays.fill(matrix, 0f);
		matrix[0] = 2f / width;
		matrix[5] = 2f / height;
		matrix[10] = -1f;
		matrix[12] = -(right + x) / width;
		matrix[13] = -(top + y) / height;
		matrix[15] = 1f;
		return this;
	}

	public float[] matrix() {
		return matrix;
	}
}
