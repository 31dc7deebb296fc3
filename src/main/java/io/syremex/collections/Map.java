package io.syremex.collections;

import java.util.HashMap;

/**
 * Hash map. Iteration order is unspecified; the iteration callbacks return false to stop.
 */
public class Map<K, V> {

	public interface Iteration<K, V> {
		boolean next(K key, V value);
	}

	public interface ValueIteration<V> {
		boolean next(V value);
	}

	public int size;

	private final HashMap<K, V> map;

	public Map() {
		map = new HashMap<>();
	}

	public Map(int capacity) {
		map = new HashMap<>(capacity);
	}

	public V put(K key, V value) {
		V old = map.put(key, value);
		size = map.size();
		return old;
	}

	public V get(K key) {
		return map.get(key);
	}

	public boolean has(K key) {
		return map.containsKey(key);
	}

	public V remove(K key) {
		V old = map.remove(key);
		size = map.size();
		return old;
	}

	/**
	 * Reverse lookup: the first key whose value matches, by identity or by equals(); null if none.
	 */
	public K findKey(V value, boolean identity) {
		for (java.util.Map.Entry<K, V> e : map.entrySet())
			if (identity ? e.getValue() == value : java.util.Objects.equals(e.getValue(), value))
				return e.getKey();
		return null;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public int size() {
		return size;
	}

	public void forEach(Iteration<K, V> iteration) {
		for (java.util.Map.Entry<K, V> e : map.entrySet())
			if (!iteration.next(e.getKey(), e.getValue()))
				return;
	}

	public void forEachValue(ValueIteration<V> iteration) {
		for (V value : map.values())
			if (!iteration.next(value))
				return;
	}
}
