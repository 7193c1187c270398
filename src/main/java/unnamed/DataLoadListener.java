/*
 * Callback for three events: data loaded, a load error, and data cleared.
 */
package unnamed;

public interface DataLoadListener {

    void onDataLoaded();
    void onDataError();
    void onDataCleared();
}
