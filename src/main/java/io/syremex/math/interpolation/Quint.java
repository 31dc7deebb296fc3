/*
 * Quintic curves; easeOut shifts t down by one, so the odd power gives 0 at t=0 and 1 at t=1.
 */
package io.syremex.math.interpolation;

/**
 * Quintic easing curves; t runs from 0 to 1.
 */
public final class Quint {

	private Quint() { }

	public static float easeIn(float t) {
		return t * t * t * t * t;
	}

	public static float easeOut(float t) {
		t -= 1;
		return t * t * t * t * t + 1;
	}

	public static float easeInOut(float t) {
		t *= 2;
		if (t < 1) return 0.5f * t * t * t * t * t;
		t -= 2;
		return 0.5f * (t * t * t * t * t + 2);
	}
}
