/*
 * Quarter-circle curves from sqrt(1 - t*t); a t outside -1..1 makes the root NaN.
 */
package io.syremex.math.interpolation;

/**
 * Circular easing curves; t runs from 0 to 1.
 */
public final class Circ {

	private Circ() { }

	public static float easeIn(float t) {
		return 1 - (float) Math.sqrt(1 - t * t);
	}

	public static float easeOut(float t) {
		t -= 1;
		return (float) Math.sqrt(1 - t * t);
	}

	public static float easeInOut(float t) {
		t *= 2;
		// At t=0.5, t becomes 1, so the second branch runs with t=-1 and gives 0.5*(0+1)=0.5.
		if (t < 1) return -0.5f * ((float) Math.sqrt(1 - t * t) - 1);
		t -= 2;
		return 0.5f * ((float) Math.sqrt(1 - t * t) + 1);
	}
}
