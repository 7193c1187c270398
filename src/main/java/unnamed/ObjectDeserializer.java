/*
 * Round-trips a Serializable through Java serialization and Base64 text; deserialize reverses
 * serialize.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** The text form of a stored object: its Java serialization in Base64 (DatabaseWriter, BlobCache). */
public final class ObjectDeserializer {
    private ObjectDeserializer() {
    }

    public static String serialize(Serializable value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        // NO_WRAP keeps the text on one line, and deserialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String text) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            // Fails with ClassNotFoundException when the stored class cannot be loaded, and with
            // IOException when the bytes are not a serialization stream.
            return in.readObject();
        }
    }
}
