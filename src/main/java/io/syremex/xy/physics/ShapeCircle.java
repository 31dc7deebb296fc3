/*
 * Describes a circle by a radius and an offset position, so the physics shape interface can scale,
 * move, copy, compare and serialize it to binary DataFile streams and to JSON. A JBox2d shape can
 * be cached on the instance, and scale and move leave that cached shape as it is when the geometry
 * changes. The binary form is position then radius, and read expects that same order.
 */
package io.syremex.xy.physics;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.geometry.Vector;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;

/**
 * Circle shape for a {@link Fixture}.
 *
 * @see Fixture
 */
public class ShapeCircle implements Shape {
	/**
	 * Direct access to the JBox2d circle shape, may be null
	 */
	private org.jbox2d.collision.shapes.Shape cachedShape;

	/**
	 * Radius for the circle
	 */
	public float radius;
	/**
	 * Offset for this circle
	 *
	 * <br><b>DO NOT MODIFY DIRECTLY</b> - Use {@link #move(Vector)}.
	 */
	public final Vector position = new Vector();

	/**
	 * Default constructor, sets radius to {@code 1f}
	 */
	public ShapeCircle() {
		radius = 1f;
	}

	@Override
	public org.jbox2d.collision.shapes.Shape cachedShape() {
		return cachedShape;
	}

	@Override
	public void setCachedShape(org.jbox2d.collision.shapes.Shape cachedShape) {
		this.cachedShape = cachedShape;
	}

	/**
	 * Scales about the origin, so the offset grows too: position (2, 0) with radius 1 scaled by 2
	 * becomes (4, 0) with radius 2.
	 */
	@Override
	public void scale(float amount) {
		position.mul(amount);
		radius *= amount;
	}

	@Override
	public void move(Vector vector) {
		position.add(vector);
	}

	/**
	 * The copy gets its own position vector and no cached JBox2d shape.
	 */
	@Override
	public Shape clone() {
		var copy = new ShapeCircle();
		copy.position.to(this.position);
		copy.radius = this.radius;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ShapeCircle)) return false;
		var shape = (ShapeCircle) o;
		// Bit comparison makes NaN equal NaN but 0.0 differ from -0.0.
		if (Float.floatToIntBits(radius) != Float.floatToIntBits(shape.radius)) return false;
		return position.equals(shape.position);
	}

	@Override
	public String toString() {
		var builder = new ToStringBuilder(this);
		builder.append("position", this.position);
		builder.append("radius", this.radius);
		return builder.toString();
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.write(this.position);
		file.writeFloat(this.radius);
	}

	@Override
	public void writeAsJson(JsonStringWriter writer, String name, boolean writeObjectName) {
		writer = writer.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		this.position.writeAsJson(writer, "position", true);
		writer.value("radius", this.radius);
		writer.end();
	}

	@Override
	public void read(DataFile file) throws IOException {
		file.read(this.position);
		this.radius = file.readFloat();
	}

	@Override
	public String extension() {
		return getClass().getName();
	}
}
