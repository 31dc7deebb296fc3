/*
 * Easing curves that dip below 0 or overshoot past 1 before settling, still giving 0 at t=0 and 1
 * at t=1.
 */
package io.syremex.math.interpolation;

/**
 * Back (overshooting) easing curves; t runs from 0 to 1.
 */
public final class Back {

	/** Overshoot amount. */
	private static final float S = 1.70158f;

	private Back() { }

	public static float easeIn(float t) {
		return t * t * ((S + 1) * t - S);
	}

	public static float easeOut(float t) {
		t -= 1;
		return t * t * ((S + 1) * t + S) + 1;
	}

	public static float easeInOut(float t) {
		float s = S * 1.525f;
		t *= 2;
		// At t=0.5, t becomes 1, so the second branch runs with t=-1 and gives 0.5*(-1+2)=0.5.
		if (t < 1) return 0.5f * (t * t * ((s + 1) * t - s));
		t -= 2;
		return 0.5f * (t * t * ((s + 1) * t + s) + 2);
	}
}
