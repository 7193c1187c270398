/*
 * Holds an int array named RecyclerView and twelve named index constants into it, whose values run
 * from 0 to 11 with one per array slot.
 */
package unnamed;

public abstract class RecyclerViewAttrs {
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
    /**
     * The index constants must stay in step with this order, e.g.
     * RecyclerView[RecyclerView_spanCount] reads slot 10 and RecyclerView_android_orientation
     * reads slot 0.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969325, 2130969700, 2130969785, 2130969815};
}
