/*
 * Curves from a quarter or half sine wave; easeInOut is (1-cos(πt))/2, giving 0.5 at t=0.5.
 */
package io.syremex.math.interpolation;

/**
 * Sine easing curves; t runs from 0 to 1.
 */
public final class Sine {

	private Sine() { }

	public static float easeIn(float t) {
		return 1 - (float) Math.cos(t * Math.PI / 2);
	}

	public static float easeOut(float t) {
		return (float) Math.sin(t * Math.PI / 2);
	}

	public static float easeInOut(float t) {
		return -0.5f * ((float) Math.cos(Math.PI * t) - 1);
	}
}
