package unnamed;

/**
 * A view that can be expanded; BottomSheetState keeps its state.
 */
public interface ExpandableWidget {
}
