/*
 * LinkedHashMap that a for-each loop can walk over its values and that can look up a key by
 * position. Both follow the map's iteration order: insertion order, or access order when built
 * with accessOrder set to true.
 */
package org.melriria.game.data.model.object;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyLinkedHashMap<K, V> extends LinkedHashMap<K, V> implements Iterable<V> {
	
	private static final long serialVersionUID = 2042450408797019882L;
	
	public MyLinkedHashMap() {
		super();
	}
	
	/**
	 * @throws IllegalArgumentException
	 */
	public MyLinkedHashMap(int initialCapacity) {
		super(initialCapacity);
	}
	
	/**
	 * @throws IllegalArgumentException
	 */
	public MyLinkedHashMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}
	
	/**
	 * @throws IllegalArgumentException
	 */
	public MyLinkedHashMap(int initialCapacity, float loadFactor,
			boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}
	
	/**
	 * @throws NullPointerException
	 */
	public MyLinkedHashMap(Map<? extends K, ? extends V> map) {
		super(map);
	}
	
	@Override
	public Iterator<V> iterator() {
		return this.values().iterator();
	}
	
	/**
	 * Walks the key set from the start, so cost grows with index. With keys [a, b, c], index 1
	 * skips a and returns b; a negative or too-large index returns null.
	 */
	public K keyAt(int index) {
		K v = null;
		if (index >= 0 && index < size()) {
			Iterator<K> iterator = this.keySet().iterator();
			for (int h = 0; h < index; h++) {
				iterator.next();
			}
			v = iterator.next();
		}
		return v;
	}
}
