package io.syremex.xy.physics;

import io.syremex.collections.Array;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.geometry.Vector;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;
import java.util.Arrays;

/**
 * Polygon shape for a {@link Fixture}.
 *
 * @see Fixture
 */
public class ShapePolygon implements Shape {
	/**
	 * Direct access to the JBox2d shape, may be null
	 */
	private org.jbox2d.collision.shapes.Shape cachedShape;

	/**
	 * The vertices of this polygon as a plain array, sharing the same {@link Vector} instances as {@link #vertices}.
	 *
	 * <br><b>DO NOT MODIFY DIRECTLY</b> - Use {@link #scale(float)} and {@link #move(Vector)}.
	 */
	public Vector[] verticesDirect;
	/**
	 * Array of {@link Vector} that define this polygon, in order.
	 *
	 * <br><b>DO NOT MODIFY DIRECTLY</b> - Use {@link #scale(float)} and {@link #move(Vector)}.
	 */
	public Array<Vector> vertices;

	/**
	 * Default constructor, leaves {@link #vertices} as {@code null}
	 */
	public ShapePolygon() {}

	/**
	 * Initializes the internal array to the capacity specified
	 *
	 * @param capacity to allocate for the array
	 */
	public ShapePolygon(int capacity) {
		this.vertices = new Array<>(capacity);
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
	 * Adds the X and Y as a {@link Vector}.
	 *
	 * @param x first position
	 * @param y second position
	 */
	public void addVertex(float x, float y) {
		this.vertices.add(new Vector(x, y));
		this.verticesDirect = Arrays.copyOf(this.vertices.list, this.vertices.size, Vector[].class);
	}

	@Override
	public void scale(float amount) {
		if (this.vertices != null) {
			for (Vector vec : vertices) {
				vec.mul(amount);
			}
		}
	}

	@Override
	public void move(Vector vector) {
		if (this.vertices != null) {
			for (Vector vec : vertices) {
				vec.add(vector);
			}
		}
	}

	@Override
	public Shape clone() {
		var copy = new ShapePolygon();

		if (this.vertices != null) {
			int len = this.vertices.size();

			copy.vertices = new Array<>(len);
			copy.verticesDirect = new Vector[len];
			for (int i = 0; i < len; i++) {
				// Each vertex is copied so the clone shares no Vector with this polygon, while its
				// two arrays share each new instance.
				var v = new Vector(this.vertices.get(i));
				copy.vertices.add(v);
				copy.verticesDirect[i] = v;
			}
		}

		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ShapePolygon)) return false;
		var shape = (ShapePolygon) o;

		// Two polygons without vertices are equal; otherwise vertices are compared in order, so
		// the same points in another order differ.
		if (shape.vertices == null && this.vertices == null) return true;
		if (this.vertices == null || shape.vertices == null) return false;
		if (this.vertices.size() != shape.vertices.size()) return false;

		for (int i = 0, len = this.vertices.size(); i < len; i++) {
			if (!this.vertices.get(i).equals(shape.vertices.get(i))) return false;
		}

		return true;
	}

	@Override
	public String toString() {
		var builder = new ToStringBuilder(this);
		if (this.vertices == null) return builder.toString();
		builder.append("vertices", this.vertices.toArray());
		return builder.toString();
	}

	@Override
	public void write(DataFile file) throws IOException {
		// The count comes first; a zero count is written alone, with no vertices and no trailing
		// flag, and read relies on that.
		file.writeInt(this.vertices.size());

		if (this.vertices.size() <= 0) return;
		for (Vector vec : this.vertices)
			file.write(vec);
		// A trailing false follows the vertices; read consumes it, so both sides must change
		// together.
		file.writeBoolean(false);
	}

	@Override
	public void writeAsJson(JsonStringWriter writer, String name, boolean writeObjectName) {
		writer = writer.array(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		for (Vector vec : this.vertices)
			vec.writeAsJson(writer, null, false);
		writer.end();
	}

	@Override
	public void read(DataFile file) throws IOException {
		int len = file.readInt();

		// A zero or negative count returns before the trailing flag, matching write; existing
		// vertices are left as they were.
		if (len <= 0) return;

		this.vertices = new Array<>(len);
		// Both arrays hold the same Vector instances, so a change made through one shows in the
		// other.
		this.verticesDirect = new Vector[len];

		for (int i = 0; i < len; i++) {
			var vec = new Vector();
			file.read(vec);
			this.vertices.add(vec);
			this.verticesDirect[i] = vec;
		}

		file.readBoolean();
	}

	@Override
	public String extension() {
		return getClass().getName();
	}
}
