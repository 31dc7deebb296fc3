package io.syremex.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Growable array. list[0..size) holds the elements in order; any slot below the capacity can be
 * read or set, and an unset slot reads null.
 */
public class Array<T> implements Iterable<T> {

	public int size;
	public Object[] list;

	public Array() {
		this(16);
	}

	public Array(int capacity) {
		list = new Object[capacity];
	}

	public static <T> Array<T> fromArrayList(ArrayList<T> from) {
		Array<T> array = new Array<>(from.size());
		for (T item : from)
			array.add(item);
		return array;
	}

	public void add(T item) {
		if (size == list.length)
			resize(Math.max(4, size * 2));
		list[size++] = item;
	}

	@SafeVarargs
	public final void add(T... items) {
		for (T item : items)
			add(item);
	}

	@SuppressWarnings("unchecked")
	public T get(int index) {
		return (T) list[index];
	}

	/**
	 * Sets a slot below the capacity without changing size.
	 */
	public void set(int index, T item) {
		list[index] = item;
	}

	/**
	 * Sets the slot, growing the capacity if needed, and grows size to cover it.
	 */
	public void safeSet(int index, T item) {
		if (index >= list.length)
			resize(index + 1);
		list[index] = item;
		if (index >= size)
			size = index + 1;
	}

	public boolean remove(T item) {
		int index = indexOf(item);
		if (index < 0)
			return false;
		remove(index);
		return true;
	}

	/**
	 * Removes the element at index; the following ones move down one slot.
	 */
	@SuppressWarnings("unchecked")
	public T remove(int index) {
		T item = (T) list[index];
		System.arraycopy(list, index + 1, list, index, size - index - 1);
		list[--size] = null;
		return item;
	}

	public boolean contains(T item) {
		return indexOf(item) >= 0;
	}

	/**
	 * Compares with equals(); -1 when absent.
	 */
	public int indexOf(T item) {
		for (int i = 0; i < size; i++)
			if (Objects.equals(list[i], item))
				return i;
		return -1;
	}

	public int size() {
		return size;
	}

	public int capacity() {
		return list.length;
	}

	/**
	 * Sets the capacity, keeping the elements that fit.
	 */
	public void resize(int capacity) {
		list = Arrays.copyOf(list, capacity);
		if (size > capacity)
			size = capacity;
	}

	/**
	 * Trims the capacity to size.
	 */
	public void shrink() {
		if (list.length != size)
			list = Arrays.copyOf(list, size);
	}

	public boolean hasOne() {
		return size > 0;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Resets size only; the slots keep their references.
	 */
	public void clear() {
		size = 0;
	}

	/**
	 * Resets size and nulls every slot.
	 */
	public void empty() {
		Arrays.fill(list, null);
		size = 0;
	}

	public T first() {
		return size > 0 ? get(0) : null;
	}

	public Object[] toArray() {
		return Arrays.copyOf(list, size);
	}

	/**
	 * A live iterator: it sees elements added later and can be rewound with reset().
	 */
	@Override
	public ArrayIterator<T> iterator() {
		return new ArrayIterator<>(this);
	}
}
