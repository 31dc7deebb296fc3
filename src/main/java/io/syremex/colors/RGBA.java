package io.syremex.colors;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;

import java.io.IOException;

/**
 * Colour with float components 0..1, made from 0..255 ints, and alpha 0..1.
 */
public class RGBA implements DataFile.Entity {

	public float r, g, b, a;

	public RGBA(int r, int g, int b, float a) {
		set(r, g, b, a);
	}

	/**
	 * Sets the colour from 0..255 ints and alpha 0..1.
	 */
	public void set(int r, int g, int b, float a) {
		to(r / 255f, g / 255f, b / 255f, a);
	}

	/**
	 * Sets the components as stored, all 0..1.
	 */
	public void to(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public void to(RGB rgb, float a) {
		to(rgb.r, rgb.g, rgb.b, a);
	}

	/**
	 * Compares with a colour given as 0..255 ints and alpha 0..1.
	 */
	public boolean equals(int r, int g, int b, float a) {
		return same(r / 255f, g / 255f, b / 255f, a);
	}

	/**
	 * False for a null rgb.
	 */
	public boolean equals(RGB rgb, float a) {
		return rgb != null && same(rgb.r, rgb.g, rgb.b, a);
	}

	/**
	 * False for a null other.
	 */
	public boolean equals(RGBA other) {
		return other != null && same(other.r, other.g, other.b, other.a);
	}

	private boolean same(float r, float g, float b, float a) {
		return this.r == r && this.g == g && this.b == b && this.a == a;
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.writeFloat(r);
		file.writeFloat(g);
		file.writeFloat(b);
		file.writeFloat(a);
	}

	@Override
	public void read(DataFile file) throws IOException {
		r = file.readFloat();
		g = file.readFloat();
		b = file.readFloat();
		a = file.readFloat();
	}

	@Override
	public void writeAsJson(JsonStringWriter writer, String name, boolean named) {
		if (named) writer.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		else writer.object();
		writer.value("r", r);
		writer.value("g", g);
		writer.value("b", b);
		writer.value("a", a);
		writer.end();
	}
}
