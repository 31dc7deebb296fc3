/*
 * Holds a colour as three floats and carries it through DataFile: read expects the r, g, b order
 * that write puts out, and writeAsJson writes one object with r, g and b keys, given a name only
 * when named is true.
 */
package io.syremex.colors;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;

import java.io.IOException;

/**
 * Opaque colour with float components 0..1, made from 0..255 ints.
 */
public class RGB implements DataFile.Entity {

	public float r, g, b;

	public RGB(int r, int g, int b) {
		// No clamping: 51 gives 0.2, and 510 would give 2.
		this.r = r / 255f;
		this.g = g / 255f;
		this.b = b / 255f;
	}

	@Override
	public String toString() {
		return "rgb(" + r + ", " + g + ", " + b + ")";
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.writeFloat(r);
		file.writeFloat(g);
		file.writeFloat(b);
	}

	@Override
	public void read(DataFile file) throws IOException {
		r = file.readFloat();
		g = file.readFloat();
		b = file.readFloat();
	}

	@Override
	public void writeAsJson(JsonStringWriter writer, String name, boolean named) {
		if (named) writer.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		else writer.object();
		writer.value("r", r);
		writer.value("g", g);
		writer.value("b", b);
		writer.end();
	}
}
