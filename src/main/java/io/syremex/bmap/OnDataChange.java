package io.syremex.bmap;

/**
 * Told when a value of a {@link BinaryMapFile} changes.
 */
public interface OnDataChange {

	void onChange(DataType member, Object oldValue, Object newValue);
}
