/*
 * Holds a position vector, an angle and a scale vector, and writes them to a DataFile or JSON;
 * write and read both use the order p, a, s, so a stored transform reads back field for field.
 */
package io.syremex.math.geometry;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;

import java.io.IOException;

/**
 * Position p, angle a (radians) and scale s of a node or sprite.
 */
public class Transform implements DataFile.Entity {

	public Vector p = new Vector();
	public float a;
	public Vector s = new Vector(1f, 1f);

	public Transform() { }

	/**
	 * Independent copy of other.
	 */
	public Transform(Transform other) {
		// Copies the values into this transform's own vectors rather than sharing other's, so
		// later changes to either leave the other alone.
		p.to(other.p);
		a = other.a;
		s.to(other.s);
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.write(p);
		file.writeFloat(a);
		file.write(s);
	}

	@Override
	public void read(DataFile file) throws IOException {
		file.read(p);
		a = file.readFloat();
		file.read(s);
	}

	@Override
	public void writeAsJson(JsonStringWriter writer, String name, boolean named) {
		if (named) writer.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		else writer.object();
		p.writeAsJson(writer, "p", true);
		writer.value("a", a);
		s.writeAsJson(writer, "s", true);
		writer.end();
	}
}
