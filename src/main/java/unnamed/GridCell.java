package unnamed;

/**
 * One verification type of a stack map frame: its tag, and for an object its class name or for
 * an uninitialized value the offset of its new instruction.
 */
public final class GridCell {
    static final String[] NAMES = {"top", "int", "float", "double", "long", "null", "this", "object", "uninitialized"};

    public final int tag;
    public final String className;
    public final int offset;

    public GridCell(int tag, String className, int offset) {
        this.tag = tag;
        this.className = className;
        this.offset = offset;
    }

    @Override
    public String toString() {
        if (tag == 7) {
            return className;
        }
        if (tag == 8) {
            return "uninitialized@" + offset;
        }
        return tag >= 0 && tag < NAMES.length ? NAMES[tag] : "?" + tag;
    }
}
