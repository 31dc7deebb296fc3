package io.syremex.bmap;

import java.util.Objects;

/**
 * One entry of a {@link MapDataType}: a key, its position among the map's entries and its value.
 */
public class DataType {

	final String key;
	final int index;
	final MapDataType map;
	Object value;

	DataType(MapDataType map, String key, int index, Object value) {
		this.map = map;
		this.key = key;
		this.index = index;
		this.value = value;
	}

	/** Position of this entry among the file's entries, 0 to getNumData() - 1. */
	public int index() {
		return index;
	}

	public <T> T value() {
		return (T) value;
	}

	/**
	 * A value different from the current one (by equals) reaches the file's change listener; the
	 * file is not saved here.
	 */
	public void set(Object value) {
		Object old = this.value;
		this.value = value;
		OnDataChange listener = map.file.listener;
		if (listener != null && !Objects.equals(old, value)) listener.onChange(this, old, value);
	}
}
