/*
 * Maps int keys to object values through a chain of tables, each holding at most one entry per
 * bucket; a key whose bucket already holds another key moves on to the next overflow table. A slot
 * counts as empty only while its key is 0 and its value is null. Inserts grow a table once it is
 * more than half full.
 */
package unnamed;

public class ChainedIntMap implements IndexedStore {
	public int keys[];
	public int size;
	public Object values[];
	public ChainedIntMap overflow;

	/**
	 * Walks the chain from obj, with parent being the table before it. Set passes the map as its
	 * own parent, so a half-full top table always grows by resize plus a fresh set. Deeper in the
	 * chain, the parent doubles if it could not absorb obj's entries too; otherwise obj doubles.
	 */
	static public final void insert(int k, Object v, int bin, ChainedIntMap obj, ChainedIntMap parent) {
		for (int collisions = 0;; collisions++) {
			int sz = obj.size;
			int caps[] = obj.keys;
			if (sz * 2 > caps.length) { // more than 50% full
				if (parent != null) {
					int keyl = parent.keys.length;

					if ((parent.size + sz) * 2 > keyl) {
						// the parent could not hold these entries either:
						// grow the parent and insert there instead
						parent.resize(keyl * 2);
						parent.set(k, v);
						return;
					} else {
						obj.resize(caps.length * 2);
					}
				} else {
					obj.resize(caps.length * 2);
				}
			}
			caps = obj.keys;
			// bin is already non-negative, so the remainder is a valid index.
			int bucket = bin % caps.length;
			if (caps[bucket] == 0 && obj.values[bucket] == null) {
				obj.size++;
				obj.values[bucket] = v;
				caps[bucket] = k;
				return;
			}
			if (caps[bucket] == k) {
				obj.values[bucket] = v;
				return;
			}
			if (obj.overflow == null) {
				// The new overflow table is sized at a third of this table's entries. After more
				// than four collisions in a table of under five entries, it is sized at twice plus
				// one instead.
				if (collisions > 4 && obj.size < 5) {
					collisions = 0;
					obj.overflow = new ChainedIntMap(obj.size * 2 + 1);
				} else {
					obj.overflow = new ChainedIntMap(obj.size / 3);
				}
			}
			parent = obj;
			obj = obj.overflow;
		}
	}

	public ChainedIntMap(int expectedEntries) {
		if (expectedEntries < 2) expectedEntries = 2;
		expectedEntries *= 2;
		int c = HashCapacity.capacityFor(expectedEntries);
		keys = new int[c];
		values = new Object[c];
	}

	@Override
	public final Object get(final int key) {
		return lookup(key, key & 0x7fffffff);
	}

	@Override
	public final void set(final int k, final Object v) {
		int bin = k & 0x7fffffff;
		// Rejected because key 0 with a null value is exactly how an empty slot looks.
		if (k == 0 && v == null) throw new RuntimeException("key value pair not supported " + k + " " + v);
		insertInto(k, v, bin, this);
	}

	// finds the value for this key, following the overflow chain
	public final Object lookup(final int key, final int index) {
		int bucket = index % keys.length;
		int hkey = keys[bucket];
		Object val = values[bucket];
		// An empty slot ends the search, because insert only moves down the chain past occupied
		// slots.
		if (hkey == 0 && val == null) {
			return null;
		}
		if (hkey == key) {
			return val;
		}
		if (overflow == null) return null; // no overflow
		return overflow.lookup(key, index);
	}

	@Override
	public void clear() {
		int s = count();
		if (s == 0) return;

		if (keys.length > count() * 6 && s > 0) {
			// table is far larger than needed: reallocate it smaller
			int c = HashCapacity.capacityFor((s < 2 ? 2 : s) * 2);
			keys = new int[c];
			values = new Object[c];
			size = 0;
			overflow = null;
		} else {
			// clear completely
			UnsafeAccess.clearInts(keys);
			UnsafeAccess.copyBufferInto(values);
			size = 0;
			if (overflow != null) overflow.clear();
		}
	}

	public final void copyTo(ChainedIntMap o) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != 0 || values[i] != null) {
				o.set(keys[i], values[i]);
			}
		}
		if (overflow != null) overflow.copyTo(o);
	}

	// number of entries, including those in the overflow tables
	public int count() {
		return size + ((overflow != null) ? overflow.count() : 0);
	}

	public final void resize(final int newcapacity) {
		int c = HashCapacity.capacityFor(newcapacity);
		int[] okeys = keys;
		Object[] ovalues = values;
		keys = new int[c];
		values = new Object[c];

		// Old entries are put back through set, and then the detached overflow chain is copied in.
		// Every entry therefore ends up in the resized table or in its new chain.
		size = 0;
		for (int i = 0; i < okeys.length; i++) {
			if (okeys[i] != 0 || ovalues[i] != null) {
				set(okeys[i], ovalues[i]);
			}
		}
		if (overflow != null) {
			ChainedIntMap mp = overflow;
			overflow = null; // restart and fill again
			mp.copyTo(this);
		}
	}

	public final void insertInto(final int k, final Object v, final int bin, ChainedIntMap parent) {
		insert(k, v, bin, this, parent);
	}
}
