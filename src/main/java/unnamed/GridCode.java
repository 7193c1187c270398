/*
 * Wraps an attribute whose raw bytes encode rows of GridCell values. getCells decodes them through
 * AttributeCodec.Parser on every call rather than caching the result. copy runs the same bytes
 * through AttributeCodec.Copier with the old pool, the new pool and the class-name map, then wraps
 * the output in a new GridCode bound to the new pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class GridCode extends Attribute {

    public GridCode(ConstantPool pool, String name, byte[] info) {
        super(pool, name, info);
    }

    public GridCode(ConstantPool pool, int nameIndex, DataInputStream in) throws IOException {
        super(pool, nameIndex, in);
    }

    @Override
    public Attribute copy(ConstantPool newPool, Map classNames) {
        AttributeCodec.Copier serializer;
        serializer = new AttributeCodec.Copier(data, pool, newPool, classNames);
        try {
            serializer.copyAll();
            return new GridCode(newPool, getName(), serializer.toByteArray());
        } catch (Exception exception) {
            // A codec failure becomes an unchecked exception whose message is the failure's
            // toString text, and the cause object itself is not attached.
            throw new RuntimeException(exception.toString());
        }
    }

    public GridCell[][] getCells() {
        AttributeCodec.Parser gridcell;
        try {
            gridcell = new AttributeCodec.Parser(data, pool);
            return gridcell.parseAll();
        } catch (Exception exception) {
            throw new RuntimeException(exception.toString());
        }
    }

    @Override
    public String toString() {
        // Each call decodes the bytes again. Cells in a row are joined by spaces and rows by a
        // comma and space, so a 2x2 grid prints as "a b, c d".
        GridCell[][] nodes = getCells();

        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < nodes.length; ++i) {
            GridCell[] cell = nodes[i];
            for (int j = 0; j < cell.length; ++j) {
                buffer.append(cell[j].toString());
                if (j + 1 != cell.length) {
                    buffer.append(" ");
                }
            }
            if (i + 1 != nodes.length) {
                buffer.append(", ");
            }
        }
        return buffer.toString();
    }

}
