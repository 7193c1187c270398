package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and copies StackMap attribute data: a count of frames, each an offset followed by its
 * locals and its stack, both as a count of verification types. A type is a tag byte; tag 7 (an
 * object) is followed by a class entry index and tag 8 (uninitialized) by a code offset.
 */
public final class AttributeCodec {
    private AttributeCodec() {
    }

    static int u16(byte[] data, int position) {
        return ((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF);
    }

    /** Decodes the frames into rows of cells: the locals, then the stack. */
    public static final class Parser {
        private final byte[] data;
        private final ConstantPool pool;

        public Parser(byte[] data, ConstantPool pool) {
            this.data = data;
            this.pool = pool;
        }

        public GridCell[][] parseAll() {
            int frames = u16(data, 0);
            GridCell[][] rows = new GridCell[frames][];
            int position = 2;
            for (int i = 0; i < frames; i++) {
                List<GridCell> cells = new ArrayList<>();
                position += 2;
                for (int part = 0; part < 2; part++) {
                    int count = u16(data, position);
                    position += 2;
                    for (int j = 0; j < count; j++) {
                        int tag = data[position++] & 0xFF;
                        if (tag == 7) {
                            cells.add(new GridCell(tag, pool.getClassInfo(u16(data, position)), 0));
                            position += 2;
                        } else if (tag == 8) {
                            cells.add(new GridCell(tag, null, u16(data, position)));
                            position += 2;
                        } else {
                            cells.add(new GridCell(tag, null, 0));
                        }
                    }
                }
                rows[i] = cells.toArray(new GridCell[0]);
            }
            return rows;
        }
    }

    /** Copies the frames into another constant pool, renaming the classes by the map. */
    public static final class Copier {
        private final byte[] data;
        private final ConstantPool source;
        private final ConstantPool destination;
        private final Map classNames;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Copier(byte[] data, ConstantPool source, ConstantPool destination, Map classNames) {
            this.data = data;
            this.source = source;
            this.destination = destination;
            this.classNames = classNames;
        }

        public void copyAll() {
            int frames = u16(data, 0);
            writeU16(frames);
            int position = 2;
            for (int i = 0; i < frames; i++) {
                writeU16(u16(data, position));
                position += 2;
                for (int part = 0; part < 2; part++) {
                    int count = u16(data, position);
                    writeU16(count);
                    position += 2;
                    for (int j = 0; j < count; j++) {
                        int tag = data[position++] & 0xFF;
                        out.write(tag);
                        if (tag == 7) {
                            writeU16(source.copyEntry(u16(data, position), destination, classNames));
                            position += 2;
                        } else if (tag == 8) {
                            writeU16(u16(data, position));
                            position += 2;
                        }
                    }
                }
            }
        }

        public byte[] toByteArray() {
            return out.toByteArray();
        }

        private void writeU16(int value) {
            out.write(value >>> 8);
            out.write(value);
        }
    }
}
