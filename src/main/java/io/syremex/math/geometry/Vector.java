package io.syremex.math.geometry;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.MathUtils;

import java.io.IOException;

/**
 * Mutable 2D vector. The operations change this vector in place and return it.
 */
public class Vector implements DataFile.Entity {

	/**
	 * Shared scratch vectors: set them right before use, never keep them.
	 */
	public static final Vector CACHED_1 = new Vector();
	public static final Vector CACHED_2 = new Vector();

	public float x, y;

	public Vector() { }

	public Vector(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Independent copy of other.
	 */
	public Vector(Vector other) {
		this(other.x, other.y);
	}

	public Vector to(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/**
	 * Copies the values of other.
	 */
	public Vector to(Vector other) {
		return to(other.x, other.y);
	}

	public Vector add(Vector other) {
		return to(x + other.x, y + other.y);
	}

	public Vector sub(Vector other) {
		return to(x - other.x, y - other.y);
	}

	public Vector mul(float scalar) {
		return to(x * scalar, y * scalar);
	}

	/**
	 * Makes it unit length; a zero vector stays zero.
	 */
	public Vector normalize() {
		float length = (float) Math.sqrt(x * x + y * y);
		if (length == 0) return this;
		return to(x / length, y / length);
	}

	/**
	 * Euclidean distance to other.
	 */
	public float distance(Vector other) {
		float dx = other.x - x, dy = other.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Clamps each component between the components of min and max: (3, -0.5) in (-1, -1)..(1, 1)
	 * gives (1, -0.5).
	 */
	public Vector clamp(Vector min, Vector max) {
		return to(Math.max(min.x, Math.min(max.x, x)), Math.max(min.y, Math.min(max.y, y)));
	}

	/**
	 * Rotates counter-clockwise by angle radians, with sine and cosine from {@link MathUtils}.
	 */
	public Vector lookupTableRotate(float angle) {
		float cos = MathUtils.cos(angle), sin = MathUtils.sin(angle);
		return to(x * cos - y * sin, x * sin + y * cos);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Vector)) return false;
		Vector v = (Vector) o;
		return Float.floatToIntBits(x) == Float.floatToIntBits(v.x)
				&& Float.floatToIntBits(y) == Float.floatToIntBits(v.y);
	}

	@Override
	public int hashCode() {
		return 31 * Float.hashCode(x) + Float.hashCode(y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.writeFloat(x);
		file.writeFloat(y);
	}

	@Override
	public void read(DataFile file) throws IOException {
		x = file.readFloat();
		y = file.readFloat();
	}

	/**
	 * Writes {"x": .., "y": ..}, named when named is true, otherwise as an array element.
	 */
	@Override
	public void writeAsJson(JsonStringWriter writer, String name, boolean named) {
		if (named) writer.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		else writer.object();
		writer.value("x", x);
		writer.value("y", y);
		writer.end();
	}
}
