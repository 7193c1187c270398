/*
 * Callback told a new pair of selected and selectable flags.
 */
package unnamed;

public interface SelectionListener {

    void onStateChanged(boolean isSelected, boolean isSelectable);

}
