package io.syremex.files.json;

/**
 * Starts JSON writers: JsonWriter.indent("  ").string() gives a JsonStringWriter indenting each
 * level with the given text.
 */
public class JsonWriter {

	private final String indent;

	private JsonWriter(String indent) {
		this.indent = indent;
	}

	public static JsonWriter indent(String indent) {
		return new JsonWriter(indent);
	}

	public JsonStringWriter string() {
		return new JsonStringWriter(indent);
	}
}
