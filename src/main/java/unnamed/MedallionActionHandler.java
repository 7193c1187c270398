package unnamed;

/** Told which medallion the golfer picked from a list of advertising medallions (MedallionListAdapter). */
public interface MedallionActionHandler {

    void handle(boolean selected, AdvertisementMessage medallion);

    default void onSelect(boolean selected, AdvertisementMessage medallion) {
        handle(selected, medallion);
    }
}
