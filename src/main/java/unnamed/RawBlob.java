/*
 * Mutable record for a byte payload with an id, type id, type name and timestamp string. Defaults
 * are empty strings and a shared empty array rather than nulls.
 */
package unnamed;

public final class RawBlob {
    public static final Companion Companion = new Companion();
    public static final byte[] EMPTY_BYTES = new byte[0];
    public String createdUtcTimestamp;
    public byte[] data;
    public long id;
    public long typeId;
    public String type;

    public RawBlob() {
        this.createdUtcTimestamp = "";
        this.type = "";
        // Every default instance shares EMPTY_BYTES. setData replaces the reference and never
        // writes into the shared array.
        this.data = EMPTY_BYTES;
    }

    public final String getCreatedUtcTimestamp() {
        return this.createdUtcTimestamp;
    }

    /**
     * Returns typeId, the value stored by setTypeId.
     */
    public final long elementCount() {
        return this.typeId;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final long getId() {
        return this.id;
    }

    public final String getType() {
        return this.type;
    }

    public final void setCreatedUtcTimestamp(String createdUtcTimestamp) {
        this.createdUtcTimestamp = createdUtcTimestamp;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    @Override
    public String toString() {
        // Prints only the payload length, not the bytes themselves.
        return "RawBlob - id[" + this.id + "],createdUtcTimestamp[" + this.createdUtcTimestamp + "],typeId[" + this.typeId + "],type[" + this.type + "],data[" + this.data.length + "]";
    }

    public static final class Companion {
      public Companion() {
      }
   }
}
