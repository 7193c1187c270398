package unnamed;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

/**
 * One data item bound for the watch: its kind, the DataMap being filled and how often sending it
 * has been tried.
 */
public final class WearMessage {
    public static final int MAX_TRIES = 3;

    /** Location updates may be dropped; urgent ones are tried again. */
    public enum MessageType { LOCATION, URGENT }

    private final MessageType type;
    private final String path;
    private PutDataMapRequest request;
    private int tries;

    private WearMessage(MessageType type, String path) {
        this.type = type;
        this.path = path;
    }

    /** Starts a fresh map on the message's path. */
    public void prepare() {
        request = PutDataMapRequest.create(path);
    }

    public DataMap dataMap() {
        return request.getDataMap();
    }

    public PutDataRequest asPutDataRequest() {
        return request.asPutDataRequest();
    }

    public MessageType type() {
        return type;
    }

    public boolean reachedMaxTries() {
        return tries >= MAX_TRIES;
    }

    public void incrementTries() {
        tries++;
    }

    public static final class WearMessageFactory {
        private WearMessageFactory() {
        }

        public static WearMessage create(MessageType type, String path) {
            return new WearMessage(type, path);
        }
    }
}
