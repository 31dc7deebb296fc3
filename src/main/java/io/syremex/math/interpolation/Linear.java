package io.syremex.math.interpolation;

/**
 * Linear (no easing) easing curves; t runs from 0 to 1.
 */
public final class Linear {

	private Linear() { }

	public static float easeIn(float t) {
		return t;
	}

	public static float easeOut(float t) {
		return t;
	}

	public static float easeInOut(float t) {
		return t;
	}
}
