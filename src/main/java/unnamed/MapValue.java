/*
 * Represents a MessagePack map as one flat Bindable array of alternating keys and values, so pair
 * n sits at indexes 2n and 2n+1 and the length must be even. That single array backs packing, the
 * JSON and plain renderings, and a read-only java.util.Map view built from MapView2, EntrySet and
 * EntryIterator. equals compares those views, so the order of the pairs does not matter.
 */
package unnamed;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ValueType;

public class MapValue extends MessageValue implements CombinedDataSource {

    public static final MapValue EMPTY = new MapValue(new Bindable[0]);
    public final Bindable[] entries;

    public MapValue(Bindable[] entries) {
        this.entries = entries;
    }

    @Override
    public ValueType getType() {
        return ValueType.MAP;
    }

    @Override
    public CombinedDataSource asMapValue() {
        return this;
    }

    public static CombinedDataSource empty() {
        return EMPTY;
    }

    @Override
    public void writeTo(MessagePacker packer) throws IOException {
        // The header counts pairs, so the packer then expects twice that many values, which the
        // loop writes as key, value, key, value in array order.
        packer.packMapHeader(this.entries.length / 2);

        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i].writeTo(packer);
        }

    }

    /**
     * Raw keys are written in their JSON form; any other key is quoted from its toString text.
     */
    public static void appendKey(StringBuilder sb, Bindable key) {
        if (key.isRawValue()) {
            sb.append(key.toJson());
        } else {
            MsgPackString.appendQuoted(sb, key.toString());
        }

    }

    public static void appendValue(StringBuilder sb, Bindable value) {
        if (value.isRawValue()) {
            sb.append(value.toJson());
        } else {
            sb.append(value.toString());
        }

    }

    @Override
    public String toJson() {
        if (this.entries.length == 0) {
            return "{}";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            // Keys go through appendKey while values always use their own toJson, so entries [k,
            // v] yield "{" + key text + ":" + v.toJson() + "}"; an odd-length array throws at
            // entries[i + 1].
            appendKey(sb, this.entries[0]);
            sb.append(":");
            sb.append(this.entries[1].toJson());

            for (int i = 2; i < this.entries.length; i += 2) {
                sb.append(",");
                appendKey(sb, this.entries[i]);
                sb.append(":");
                sb.append(this.entries[i + 1].toJson());
            }

            sb.append("}");
            return sb.toString();
        }
    }

    @Override
    public Map getValueMap() {
        // The view wraps the same array rather than a copy, so it reflects whatever entries holds.
        return new MapValue.MapView2(this.entries);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Bindable)) {
            return false;
        } else {
            Bindable m = (Bindable) o;
            if (!m.isMapValue()) {
                return false;
            } else {
                MappedProvider v = m.asMapValue();
                // AbstractMap.equals compares entry sets, so two maps holding the same pairs in a
                // different order are equal.
                return this.getValueMap().equals(v.getValueMap());
            }
        }
    }

    @Override
    public int hashCode() {
        int result = 0;

        // Sums key.hashCode() ^ value.hashCode() per pair, which is how Map.Entry and AbstractMap
        // define hash codes, so the result matches getValueMap().hashCode() whatever the pair
        // order.
        for (int i = 0; i < this.entries.length; i += 2) {
            result += this.entries[i].hashCode() ^ this.entries[i + 1].hashCode();
        }

        return result;
    }

    @Override
    public String toString() {
        if (this.entries.length == 0) {
            return "{}";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            // Unlike toJson, keys also go through appendValue here, so non-raw keys are not
            // quoted.
            appendValue(sb, this.entries[0]);
            sb.append(":");
            appendValue(sb, this.entries[1]);

            for (int i = 2; i < this.entries.length; i += 2) {
                sb.append(",");
                appendValue(sb, this.entries[i]);
                sb.append(":");
                appendValue(sb, this.entries[i + 1]);
            }

            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Only entrySet is supplied, so put throws UnsupportedOperationException and get scans the
     * pairs linearly, returning the first match if a key repeats.
     */
    public static class MapView2 extends AbstractMap {

        public final Bindable[] entries;

        public MapView2(Bindable[] entries) {
            this.entries = entries;
        }

        @Override
        public Set entrySet() {
            return new MapValue.EntrySet(this.entries);
        }
    }

    public static class EntrySet extends AbstractSet {

        public final Bindable[] entries;

        public EntrySet(Bindable[] entries) {
            this.entries = entries;
        }

        @Override
        public Iterator iterator() {
            return new MapValue.EntryIterator(this.entries);
        }

        @Override
        public int size() {
            return this.entries.length / 2;
        }
    }

    public static class EntryIterator implements Iterator {

        public final Bindable[] entries;
        public int index;

        public EntryIterator(Bindable[] entries) {
            this.entries = entries;
            this.index = 0;
        }

        @Override
        public boolean hasNext() {
            // index only moves in steps of two, so it always rests on a key, and each key has its
            // value right after it.
            return this.index < this.entries.length;
        }

        @Override
        public Map.Entry next() {
            if (this.index >= this.entries.length) {
                throw new NoSuchElementException();
            } else {
                // Each entry is a fresh immutable pair, so setValue on it throws.
                Map.Entry entry = new AbstractMap.SimpleImmutableEntry(this.entries[this.index], this.entries[this.index + 1]);
                this.index += 2;
                return entry;
            }
        }

        @Override
        public void remove() {
            // The view is read-only, so removal through the iterator is refused.
            throw new UnsupportedOperationException();
        }
    }

}
