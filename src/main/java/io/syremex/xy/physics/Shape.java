package io.syremex.xy.physics;

import io.syremex.files.DataFile;
import io.syremex.math.geometry.Vector;

/**
 * Shape of a fixture, in node units. The physics shape built from it is kept as the cached shape.
 */
public interface Shape extends DataFile.Entity {

	/**
	 * The JBox2d shape built from this one, or null before the fixture exists.
	 */
	org.jbox2d.collision.shapes.Shape cachedShape();

	void setCachedShape(org.jbox2d.collision.shapes.Shape cachedShape);

	void scale(float amount);

	void move(Vector vector);

	Shape clone();
}
