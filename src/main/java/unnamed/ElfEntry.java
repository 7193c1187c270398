package unnamed;

/**
 * One entry of an ELF table, as the words read from it.
 */
public abstract class ElfEntry {
    public long word0;
    public long word1;
    public long word2;
    public long word3;
}
