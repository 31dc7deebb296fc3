package io.syremex.math;

/**
 * Small float and int helpers.
 */
public final class MathUtils {

	/**
	 * Tolerance of {@link #floatEquals(float, float)}.
	 */
	public static final float FLOAT_TOLERANCE = 0.000001f;

	private MathUtils() { }

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}

	public static float sin(float radians) {
		return (float) Math.sin(radians);
	}

	/**
	 * True when a and b differ by no more than {@link #FLOAT_TOLERANCE}.
	 */
	public static boolean floatEquals(float a, float b) {
		return Math.abs(a - b) <= FLOAT_TOLERANCE;
	}

	/**
	 * Limits value to min..max, e.g. clamp(150, 0, 100) gives 100.
	 */
	public static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	/**
	 * Random int from min (inclusive) to max (exclusive), so random(0, array.length) is a valid index.
	 */
	public static int random(int min, int max) {
		return min + (int) (Math.random() * (max - min));
	}
}
