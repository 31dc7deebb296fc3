/*
 * Quadratic curves; easeOut is -t(t-2), that is 2t - t², reaching 1 at t=1.
 */
package io.syremex.math.interpolation;

/**
 * Quadratic easing curves; t runs from 0 to 1.
 */
public final class Quad {

	private Quad() { }

	public static float easeIn(float t) {
		return t * t;
	}

	public static float easeOut(float t) {
		return -t * (t - 2);
	}

	public static float easeInOut(float t) {
		t *= 2;
		if (t < 1) return 0.5f * t * t;
		// At t=0.75, t becomes 1.5 then 0.5, giving -0.5*(0.5*-1.5-1)=0.875.
		t -= 1;
		return -0.5f * (t * (t - 2) - 1);
	}
}
