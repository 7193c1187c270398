package org.melriria.game.data.model.object;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import unnamed.JsonUtils;

/**
 * Stores each value under two keys in two separate HashMaps. Nothing is ever removed, and a put
 * that repeats only one key leaves the old value reachable through the other key.
 */
public class MultiKeyMap<K1, K2, V> extends JsonUtils implements Serializable{
	
	private static final long serialVersionUID = -3596589695615276861L;
	
	private Map<K1, V> mapOne;
	
	private Map<K2, V> mapTwo;
	
	public MultiKeyMap() {
		this.mapOne = new HashMap<K1, V>();
		this.mapTwo = new HashMap<K2, V>();
	}
	
	/**
	 * @throws IllegalArgumentException
	 */
	public MultiKeyMap(int initialCapacity) {
		this.mapOne = new HashMap<K1, V>(initialCapacity);
		this.mapTwo = new HashMap<K2, V>(initialCapacity);
	}
	
	public void put(K1 keyOne, K2 keyTwo, V value){
		this.mapOne.put(keyOne, value);
		this.mapTwo.put(keyTwo, value);
	}
	
	/**
	 * @return V
	 */
	public V getByK1(K1 keyOne){
		return this.mapOne.get(keyOne);
	}
	
	/**
	 * @return V
	 */
	public V getByK2(K2 keyTwo){
		return this.mapTwo.get(keyTwo);
	}
	
	/**
	 * Returns the number of elements in this map.
	 * 
	 * @return int Returns the number of elements in this map.
	 */
	public int size(){
		// Counts only first keys. After put(1, 10, a) and put(1, 20, b), size() is 1 but
		// getByK2(10) still returns a.
		return this.mapOne.size();
	}
	
	/**
	 * Returns a Collection of the values contained in this Map. The Collection is backed by this Map
	 *  so changes to one are reflected by the other. The Collection does not support adding.
	 * 
	 * @return Collection of the values contained in this Map.
	 */
	public Collection<V> values(){
		return this.mapOne.values();
	}
}
