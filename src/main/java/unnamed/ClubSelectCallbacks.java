package unnamed;

/**
 * Extends ResultListener2 with item, confirm, cancel and refresh hooks.
 */
public interface ClubSelectCallbacks extends ResultListener2 {

    void setCallback(EquipmentItem clubFamilyItem);

    void onConfirm();

    void onCancel();

    void onRefresh();
}
