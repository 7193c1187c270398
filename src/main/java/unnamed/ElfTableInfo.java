package unnamed;

/**
 * Where an ELF table starts, how big its entries are and the file's byte order.
 */
public class ElfTableInfo {
    public boolean bigEndian;
    public long offset;
    public int entrySize;
}
