package unnamed;

import android.os.Looper;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.melriria.game.data.room.GygDatabase;

/**
 * Collects objects and texts to store for a user and stores them at commit: objects as
 * compressed blobs under their type and key (read back by BlobCache.getBlob), texts as raw data
 * under their key (BlobCache.getString). A stored value replaces the one under the same key.
 */
public final class DatabaseWriter {
    private static final ThreadPoolExecutor WRITER = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    private final List<RawBlob> blobs = new ArrayList<>();
    private final List<RawDataEntity> texts = new ArrayList<>();

    /** Stores a typed object under its type followed by the key. */
    public void write(Typed value, long userId, String key) {
        put(value, userId, key);
    }

    /** Stores a map under the key alone. */
    public void writeMap(Map<?, ?> map, long userId, String key) {
        addBlob((Serializable) map, userId, key);
    }

    /** Stores an object under its type (when it has one) followed by the key. */
    public void put(Object value, long userId, String key) {
        String type = value instanceof Typed ? ((Typed) value).getType() : "";
        addBlob((Serializable) value, userId, type + key);
    }

    public void writeString(long userId, String key, String value) {
        RawDataEntity text = new RawDataEntity();
        text.typeId = userId;
        text.type = key;
        text.data = value;
        text.timestamp = String.valueOf(System.currentTimeMillis());
        texts.add(text);
    }

    private void addBlob(Serializable value, long userId, String type) {
        try {
            RawBlob blob = new RawBlob();
            blob.typeId = userId;
            blob.type = type;
            blob.data = AppUtils.gzipString(ObjectDeserializer.serialize(value));
            blob.createdUtcTimestamp = String.valueOf(System.currentTimeMillis());
            blobs.add(blob);
        } catch (Exception e) {
            Logger2.error("DatabaseWriter", "Handled - write " + type + ":" + e, e);
        }
    }

    /** Stores what was collected, now: from the main thread, which Room refuses, on the writer thread while the caller waits. */
    public void commit() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                WRITER.submit(this::commit).get();
            } catch (Exception e) {
                Logger2.error("DatabaseWriter", "Handled - commit:" + e, e);
            }
            return;
        }
        GygDatabase db = GygDatabase.getInstance();
        for (RawBlob blob : blobs) {
            RawBlob old = db.rawBlobDao().query(blob.typeId, blob.type);
            blob.id = old != null ? old.id : rowId(blob.typeId, blob.type);
            db.rawBlobDao().insert(blob);
        }
        for (RawDataEntity text : texts) {
            RawDataEntity old = db.rawDataDao().find(text.typeId, text.type);
            text.id = old != null ? old.id : rowId(text.typeId, text.type);
            db.rawDataDao().save(text);
        }
        blobs.clear();
        texts.clear();
    }

    /** A new row's key, drawn from its user and type so that rows of other keys keep theirs. */
    private static long rowId(long userId, String type) {
        return UUID.nameUUIDFromBytes((userId + ":" + type).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
    }

    /** Stores what was collected, on the writer thread. */
    public void execute() {
        WRITER.execute(this::commit);
    }

    /** Drops the writes still waiting for the writer thread, so nothing of a cleared session is stored after it. */
    public static void reset() {
        WRITER.getQueue().clear();
    }
}
