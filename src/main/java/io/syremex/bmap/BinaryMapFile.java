package io.syremex.bmap;

import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;

import java.io.IOException;

/**
 * A map of named values saved as binary: the entry count, then per entry the key, a type tag and
 * the value. Values are Boolean, Integer, Long, Float or String.
 */
public class BinaryMapFile extends AssetFileAdapter<BinaryMapFile> {

	private static final byte BOOLEAN = 0, INT = 1, LONG = 2, FLOAT = 3, STRING = 4;

	private MapDataType data = MapDataType.create(this);
	OnDataChange listener;

	public BinaryMapFile set(MapDataType data) {
		this.data = data;
		return this;
	}

	public MapDataType get() {
		return data;
	}

	public DataType find(String key) {
		return data.find(key);
	}

	public int getNumData() {
		return data.entries.size();
	}

	/** The one listener told about every change of a value. */
	public BinaryMapFile setOnChangeListener(OnDataChange listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.writeInt(data.entries.size());
		for (DataType entry : data.entries) {
			file.writeUTF(entry.key);
			Object v = entry.value;
			if (v instanceof Boolean) {
				file.writeByte(BOOLEAN);
				file.writeBoolean((Boolean) v);
			} else if (v instanceof Integer) {
				file.writeByte(INT);
				file.writeInt((Integer) v);
			} else if (v instanceof Long) {
				file.writeByte(LONG);
				file.writeLong((Long) v);
			} else if (v instanceof Float) {
				file.writeByte(FLOAT);
				file.writeFloat((Float) v);
			} else {
				// Anything else, null included, is stored as its string form.
				file.writeByte(STRING);
				file.writeUTF(String.valueOf(v));
			}
		}
	}

	/** Replaces the entries with those read, keeping the change listener. */
	@Override
	public void read(DataFile file) throws IOException {
		MapDataType read = MapDataType.create(this);
		for (int i = 0, count = file.readInt(); i < count; i++) {
			String key = file.readString();
			switch (file.readByte()) {
				case BOOLEAN: read.put(key, file.readBoolean()); break;
				case INT: read.put(key, file.readInt()); break;
				case LONG: read.put(key, file.readLong()); break;
				case FLOAT: read.put(key, file.readFloat()); break;
				default: read.put(key, file.readString()); break;
			}
		}
		data = read;
	}

	@Override
	public String extension() {
		return ".bmap";
	}
}
