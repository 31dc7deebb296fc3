/*
 * easeOut is built from four parabolic arcs; easeIn mirrors it, and easeInOut runs easeIn on the
 * first half and easeOut on the second, each scaled to half.
 */
package io.syremex.math.interpolation;

/**
 * Bounce easing curves; t runs from 0 to 1.
 */
public final class Bounce {

	private Bounce() { }

	public static float easeIn(float t) {
		return 1 - easeOut(1 - t);
	}

	/**
	 * easeOut(1) falls in the last arc: 1-2.625/2.75≈0.0455, squared times 7.5625 gives 0.015625,
	 * plus 0.984375 is 1.
	 */
	public static float easeOut(float t) {
		if (t < 1 / 2.75f) return 7.5625f * t * t;
		if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		}
		if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + 0.984375f;
	}

	public static float easeInOut(float t) {
		if (t < 0.5f) return easeIn(t * 2) * 0.5f;
		return easeOut(t * 2 - 1) * 0.5f + 0.5f;
	}
}
