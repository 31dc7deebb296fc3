package io.syremex.math;

/**
 * Helpers for the engine's 4x4 float matrices, held column-major in a float[16] as GL expects.
 */
public final class Matrix {

	private Matrix() { }

	/**
	 * Copies the 16 values of from into to, in place.
	 */
	public static void copy(float[] from, float[] to) {
		System.arraycopy(from, 0, to, 0, 16);
	}
}
