/*
 * Describes a rectangle by a center, a size vector and a rotation angle, so the physics shape
 * interface can scale, move, copy, compare and serialize it to binary DataFile streams and JSON. A
 * JBox2d shape can be cached alongside, and scale and move leave that cached shape as it is.
 * Binary data is center, size, then angle, and read consumes the fields in that order.
 */
package io.syremex.xy.physics;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.geometry.Vector;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;

/**
 * Rectangle shape for a {@link Fixture}.
 *
 * @see Fixture
 */
public class ShapeRectangle implements Shape {
	/**
	 * Direct access to the JBox2d shape, may be null
	 */
	private org.jbox2d.collision.shapes.Shape cachedShape;

	/**
	 * Center position for the rectangle
	 *
	 * <br><b>DO NOT MODIFY DIRECTLY</b> - Use {@link #move(Vector)}.
	 */
	public final Vector center = new Vector();
	/**
	 * Size for this rectangle
	 */
	public final Vector size = new Vector(.5f, .5f);
	/**
	 * Angle for the rectangle rotation
	 */
	public float angle = 0;

	@Override
	public org.jbox2d.collision.shapes.Shape cachedShape() {
		return cachedShape;
	}

	@Override
	public void setCachedShape(org.jbox2d.collision.shapes.Shape cachedShape) {
		this.cachedShape = cachedShape;
	}

	/**
	 * Multiplies center and size about the origin and leaves the angle unchanged: center (1, 1)
	 * and size (0.5, 0.5) scaled by 4 give (4, 4) and (2, 2).
	 */
	@Override
	public void scale(float amount) {
		this.center.mul(amount);
		this.size.mul(amount);
	}

	/**
	 * Only the center shifts; size and angle stay put.
	 */
	@Override
	public void move(Vector vector) {
		this.center.add(vector);
	}

	/**
	 * Copies center, size and angle into fresh vectors; the cached JBox2d shape is not carried
	 * over.
	 */
	@Override
	public Shape clone() {
		var copy = new ShapeRectangle();
		copy.center.to(this.center);
		copy.size.to(this.size);
		copy.angle = this.angle;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ShapeRectangle)) return false;
		var shape = (ShapeRectangle) o;
		// Bit comparison treats NaN angles as equal, and 0.0 and -0.0 as different.
		if (Float.floatToIntBits(this.angle) != Float.floatToIntBits(shape.angle)) return false;
		if (!this.size.equals(shape.size)) return false;
		return this.center.equals(shape.center);
	}

	@Override
	public String toString() {
		var builder = new ToStringBuilder(this);
		builder.append("center", this.center);
		builder.append("size", this.size);
		builder.append("angle", this.angle);
		return builder.toString();
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.write(this.center);
		file.write(this.size);
		file.writeFloat(this.angle);
	}

	@Override
	public void writeAsJson(JsonStringWriter writer, String name, boolean writeObjectName) {
		writer = writer.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		this.center.writeAsJson(writer, "center", true);
		this.size.writeAsJson(writer, "size", true);
		writer.value("angle", this.angle);
		writer.end();
	}

	@Override
	public void read(DataFile file) throws IOException {
		file.read(this.center);
		file.read(this.size);
		this.angle = file.readFloat();
	}

	@Override
	public String extension() {
		return getClass().getName();
	}
}
