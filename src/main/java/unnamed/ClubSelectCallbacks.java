package unnamed;

/**
 * Extends ScreenHistoryNavigator with item, confirm, cancel and refresh hooks.
 */
public interface ClubSelectCallbacks extends ScreenHistoryNavigator {

    void setCallback(EquipmentItem clubFamilyItem);

    void onConfirm();

    void onCancel();

    void onRefresh();
}
