package unnamed;

import java.util.List;

public interface DataListener {

    //called when result is ready
    void onResultReady(ImageWrapper result);

    /**
     * Called with the loaded list, which is untyped.
     */
    void onListLoaded(List result);
}
