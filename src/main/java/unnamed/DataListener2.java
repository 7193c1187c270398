package unnamed;

/**
 * One callback for each outcome of a data load: loaded, failed or cleared.
 */
public interface DataListener2 {

    void onDataLoaded();
    void onDataError();
    void onDataCleared();
}
