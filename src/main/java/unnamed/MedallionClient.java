package unnamed;

import io.reactivex.Observable;

/** Listens to the advertisements of medallions and tags (AdvertisementMessage): a scan that runs until it is closed. */
public interface MedallionClient {

    /** Starts listening; the advertisements that come within the timeout (milliseconds, -1: none). */
    Observable<AdvertisementMessage> connect(long timeoutMillis);

    Observable<AdvertisementMessage> receive(long timeoutMillis);

    Observable<ConnectionState> observeState();

    boolean isConnected();

    /** Starts the scan over, without closing the listeners. */
    void resetAsync();

    void close();
}
