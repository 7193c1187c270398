/*
 * Turns objects into bytes with Java serialization and back, through one shared instance; the
 * object and everything it references must be Serializable, or writeObject throws.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns the cached Serializable objects into bytes and back (ObjectCache's "_fs" files).
 */
public final class Serializer {

    private static final Serializer INSTANCE = new Serializer();

    private Serializer() {
    }

    public static Serializer getInstance() {
        return INSTANCE;
    }

    public byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream when the try block ends flushes its buffered data, so toByteArray
        // runs after that and gets every byte written.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    public Object deserialize(byte[] data) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found is reported as an IOException, so callers handle a
            // single exception type.
            throw new IOException("Unknown class in cached object", e);
        }
    }
}
