package io.syremex.math.dimension;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;

import java.io.IOException;

/**
 * Mutable width and height in pixels.
 */
public class Size implements DataFile.Entity {

	public int width, height;

	public Size() { }

	public Size(int width, int height) {
		set(width, height);
	}

	/**
	 * Copies other's values; later changes to other do not reach this one.
	 */
	public Size(Size other) {
		set(other);
	}

	public void set(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void set(Size other) {
		set(other.width, other.height);
	}

	/**
	 * Width as a float, so dividing by it never truncates.
	 */
	public float width() {
		return width;
	}

	public float height() {
		return height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.writeInt(width);
		file.writeInt(height);
	}

	@Override
	public void read(DataFile file) throws IOException {
		width = file.readInt();
		height = file.readInt();
	}

	@Override
	public void writeAsJson(JsonStringWriter writer, String name, boolean named) {
		if (named) writer.object(DataFile.Entity.getJsonObjectNameOrDefault(name, this));
		else writer.object();
		writer.value("width", width);
		writer.value("height", height);
		writer.end();
	}
}
