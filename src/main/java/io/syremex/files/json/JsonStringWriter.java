package io.syremex.files.json;

/**
 * A streaming JSON writer that builds the document in memory. object(), array() and end() return
 * this same writer: object and array open a scope, end closes the innermost one. Named members
 * belong inside objects, unnamed values inside arrays or at the root.
 */
public class JsonStringWriter {

	private final String indent;
	private final StringBuilder text = new StringBuilder();
	/** Per open scope: whether it already holds a value. */
	private boolean[] filled = new boolean[16];
	private final StringBuilder closers = new StringBuilder();

	JsonStringWriter(String indent) {
		this.indent = indent;
	}

	public JsonStringWriter object() {
		return open(null, '{', '}');
	}

	public JsonStringWriter object(String name) {
		return open(name, '{', '}');
	}

	public JsonStringWriter array(String name) {
		return open(name, '[', ']');
	}

	public JsonStringWriter end() {
		int depth = closers.length() - 1;
		char closer = closers.charAt(depth);
		closers.setLength(depth);
		if (filled[depth])
			newLine();
		text.append(closer);
		return this;
	}

	public JsonStringWriter value(String name, String v) {
		return raw(name, v == null ? "null" : quote(v));
	}

	public JsonStringWriter value(String name, int v) {
		return raw(name, String.valueOf(v));
	}

	public JsonStringWriter value(String name, long v) {
		return raw(name, String.valueOf(v));
	}

	public JsonStringWriter value(String name, float v) {
		return raw(name, String.valueOf(v));
	}

	public JsonStringWriter value(String name, boolean v) {
		return raw(name, String.valueOf(v));
	}

	/**
	 * Numbers and booleans are written as they are, anything else as the string of its toString().
	 */
	public JsonStringWriter value(String name, Object v) {
		if (v == null || v instanceof Number || v instanceof Boolean)
			return raw(name, String.valueOf(v));
		return raw(name, quote(v.toString()));
	}

	public JsonStringWriter value(String v) {
		return value(null, v);
	}

	public JsonStringWriter nul() {
		return raw(null, "null");
	}

	public JsonStringWriter nul(String name) {
		return raw(name, "null");
	}

	/**
	 * The document written so far.
	 */
	public String done() {
		return text.toString();
	}

	private JsonStringWriter open(String name, char opener, char closer) {
		raw(name, String.valueOf(opener));
		int depth = closers.length();
		if (depth == filled.length)
			filled = java.util.Arrays.copyOf(filled, depth * 2);
		filled[depth] = false;
		closers.append(closer);
		return this;
	}

	/** Starts a value in the current scope (separator, new line, name) and writes it. */
	private JsonStringWriter raw(String name, String value) {
		int depth = closers.length();
		if (depth > 0) {
			if (filled[depth - 1])
				text.append(',');
			filled[depth - 1] = true;
			newLine();
		}
		if (name != null)
			text.append(quote(name)).append(": ");
		text.append(value);
		return this;
	}

	private void newLine() {
		text.append('\n');
		for (int i = closers.length(); i > 0; i--)
			text.append(indent);
	}

	private static String quote(String s) {
		StringBuilder q = new StringBuilder(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': q.append("\\\""); break;
			case '\\': q.append("\\\\"); break;
			case '\n': q.append("\\n"); break;
			case '\r': q.append("\\r"); break;
			case '\t': q.append("\\t"); break;
			default:
				if (c < 0x20)
					q.append(String.format("\\u%04x", (int) c));
				else
					q.append(c);
			}
		}
		return q.append('"').toString();
	}
}
