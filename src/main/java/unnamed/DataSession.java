/*
 * Bundles a Connector and an EventStore behind one Closeable. A Factory is given a Context before
 * it builds a session, and closing the session closes its storage.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

public abstract class DataSession implements Closeable {

    public interface Factory {
        Factory withContext(Context context);
        DataSession build();
    }

    public abstract Connector getConnector();
    public abstract EventStore getStorage();

    @Override
    public void close() throws IOException {
        getStorage().close();
    }
}
