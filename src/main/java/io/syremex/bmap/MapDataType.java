package io.syremex.bmap;

import io.syremex.collections.Array;

/**
 * The entries of a {@link BinaryMapFile}, in the order they were put.
 */
public class MapDataType {

	final BinaryMapFile file;
	final Array<DataType> entries = new Array<>();

	private MapDataType(BinaryMapFile file) {
		this.file = file;
	}

	/** An empty map whose entries report their changes to file's listener. */
	public static MapDataType create(BinaryMapFile file) {
		return new MapDataType(file);
	}

	/** Adds an entry, or sets the value of the entry already under key. */
	public DataType put(String key, Object value) {
		DataType entry = find(key);
		if (entry != null) {
			entry.set(value);
			return entry;
		}
		entry = new DataType(this, key, entries.size(), value);
		entries.add(entry);
		return entry;
	}

	/** The entry under key, or null. */
	public DataType find(String key) {
		for (DataType entry : entries) {
			if (entry.key.equals(key)) return entry;
		}
		return null;
	}
}
