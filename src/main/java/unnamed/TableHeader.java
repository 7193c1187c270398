package unnamed;

/**
 * Where a table starts, how big its entries are and the file's byte order.
 */
public class TableHeader {
    public boolean bigEndian;
    public long tableOffset;
    public int entrySize;
}
