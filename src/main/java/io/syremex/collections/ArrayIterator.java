package io.syremex.collections;

import java.util.Iterator;

/**
 * Live iterator over an Array, in index order. remove() deletes the last element returned and the
 * walk goes on with the next one.
 */
public class ArrayIterator<T> implements Iterator<T> {

	private final Array<T> array;
	private int index;

	ArrayIterator(Array<T> array) {
		this.array = array;
	}

	@Override
	public boolean hasNext() {
		return index < array.size;
	}

	@Override
	public T next() {
		return array.get(index++);
	}

	@Override
	public void remove() {
		array.remove(--index);
	}

	public void reset() {
		index = 0;
	}
}
