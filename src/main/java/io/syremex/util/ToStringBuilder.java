/*
 * Appends named or unnamed values after the target's simple class name, separated by commas. The
 * closing bracket is added only in toString, so more values can be appended after toString is
 * called.
 */
package io.syremex.util;

import io.syremex.collections.Array;

import java.util.Arrays;

/**
 * Builds "SimpleName[name=value, value]". Arrays and Array values are listed element by element.
 */
public class ToStringBuilder {

	private final StringBuilder text = new StringBuilder();
	/**
	 * Cleared by the first append, so only later values get a leading separator.
	 */
	private boolean first = true;

	public ToStringBuilder(Object target) {
		text.append(target.getClass().getSimpleName()).append('[');
	}

	public ToStringBuilder append(String name, Object value) {
		separate();
		text.append(name).append('=').append(string(value));
		return this;
	}

	public ToStringBuilder append(Object value) {
		separate();
		text.append(string(value));
		return this;
	}

	@Override
	public String toString() {
		return text + "]";
	}

	private void separate() {
		if (!first)
			text.append(", ");
		first = false;
	}

	/**
	 * Object arrays and Array collections print element by element; anything else, null included,
	 * goes through String.valueOf, so null prints as "null".
	 */
	private static String string(Object value) {
		if (value instanceof Object[] array)
			return Arrays.toString(array);
		if (value instanceof Array<?> array)
			return Arrays.toString(array.toArray());
		return String.valueOf(value);
	}
}
