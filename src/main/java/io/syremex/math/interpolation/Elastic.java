/*
 * Decaying sine curves that oscillate around the target with period P. t=0 and t=1 are returned as
 * they are, so the ends land exactly on 0 and 1.
 */
package io.syremex.math.interpolation;

/**
 * Elastic easing curves; t runs from 0 to 1.
 */
public final class Elastic {

	/** Oscillation period. */
	private static final float P = 0.3f;

	private Elastic() { }

	public static float easeIn(float t) {
		if (t == 0 || t == 1) return t;
		t -= 1;
		return -(float) (Math.pow(2, 10 * t) * Math.sin((t - P / 4) * 2 * Math.PI / P));
	}

	public static float easeOut(float t) {
		if (t == 0 || t == 1) return t;
		return (float) (Math.pow(2, -10 * t) * Math.sin((t - P / 4) * 2 * Math.PI / P)) + 1;
	}

	public static float easeInOut(float t) {
		if (t == 0 || t == 1) return t;
		// The in-out curve uses a period of 0.45 and maps t to -1..1: the in form runs below 0 and
		// the out form above it.
		float p = P * 1.5f;
		t = t * 2 - 1;
		if (t < 0) return -0.5f * (float) (Math.pow(2, 10 * t) * Math.sin((t - p / 4) * 2 * Math.PI / p));
		return (float) (Math.pow(2, -10 * t) * Math.sin((t - p / 4) * 2 * Math.PI / p)) * 0.5f + 1;
	}
}
