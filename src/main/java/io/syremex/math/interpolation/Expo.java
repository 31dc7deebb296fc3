/*
 * Power-of-2 curves; 2^(10*(t-1)) is about 0.001 at t=0, not 0, so guards return the ends exactly.
 */
package io.syremex.math.interpolation;

/**
 * Exponential easing curves; t runs from 0 to 1.
 */
public final class Expo {

	private Expo() { }

	public static float easeIn(float t) {
		return t == 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
	}

	public static float easeOut(float t) {
		return t == 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
	}

	public static float easeInOut(float t) {
		if (t == 0 || t == 1) return t;
		t *= 2;
		if (t < 1) return 0.5f * (float) Math.pow(2, 10 * (t - 1));
		return 0.5f * (2 - (float) Math.pow(2, -10 * (t - 1)));
	}
}
