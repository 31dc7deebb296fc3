package io.syremex.math.geometry;

/**
 * A plain x, y point.
 */
public class Point {
	public float x, y;
}
