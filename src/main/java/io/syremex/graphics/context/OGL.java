package io.syremex.graphics.context;

import android.opengl.Matrix;

/**
 * State of the GL context shared by the renders.
 */
public final class OGL {

	private static final float[] projection = new float[16];

	static {
		Matrix.setIdentityM(projection, 0);
	}

	private OGL() { }

	/**
	 * The pixel projection of the current surface: (0, 0) at the bottom-left corner and (width,
	 * height) at the top-right one. Identity until the first {@link #ortho(int, int)}.
	 */
	public static float[] projection() {
		return projection;
	}

	/** Sets {@link #projection()} for a surface of that size. */
	public static void ortho(int width, int height) {
		Matrix.orthoM(projection, 0, 0, width, 0, height, -1, 1);
	}

	/** False: this is OpenGL ES, not desktop GL. */
	public static boolean desktop() {
		return false;
	}

}
