/*
 * Receives list changes as positions: insertions, removals, moves and changes with payloads.
 */
package unnamed;

public interface ListUpdateCallback {
    void onInserted(int position, int count);
    void onRemoved(int position, int count);
    void onMoved(int fromPosition, int toPosition);
    void onChanged(int position, int count, Object payload);
}
