/*
 * A FrameLayout placed in the host view group's overlay that keeps GhostView children ordered by
 * where their reference views sit in the view tree. The host carries the holder as a tag under
 * ghost_view_holder, which getHolder reads back. addGhost builds the reference view's ancestor
 * chain and binary-searches the children for its slot. Removing the last child untags the host,
 * leaves the overlay and marks the holder detached, after which adding a view throws.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class GhostOverlayHolder extends FrameLayout {

    public ViewGroup hostView;
    public boolean attached;

    public GhostOverlayHolder(ViewGroup hostView) {
        super(hostView.getContext());
        // Lets ghosts draw outside this layout's bounds.
        setClipChildren(false);
        this.hostView = hostView;
        hostView.setTag(TransitionIds.ghost_view_holder, this);
        GhostViewSupport.getOverlay(this.hostView).add(this);
        attached = true;
    }

    public void addGhost(GhostView ghostView) {
        ArrayList<View> ancestors = new ArrayList<>();
        collectAncestorChain(ghostView.referenceView, ancestors);
        // findInsertIndex returns a value from 0 to the child count, and the count itself means
        // append.
        int index = findInsertIndex(ancestors);
        if (index < 0 || index >= getChildCount()) {
            addView(ghostView);
        } else {
            addView(ghostView, index);
        }
    }

    /**
     * Binary search over children assumed to be sorted already. Whenever the new chain ranks after
     * mid, the search moves right, so the result is the first slot where it does not. Ghosts with
     * identical chains therefore keep their insertion order.
     */
    public final int findInsertIndex(ArrayList<View> ancestors) {
        int low = 0;
        int high = getChildCount() - 1;
        ArrayList<View> midAncestors = new ArrayList<>();
        while (low <= high) {
            int mid = (low + high) / 2;
            View midView = getChildAt(mid);

            // Every child is assumed to be a GhostView; the cast throws otherwise.
            GhostView midGhost = (GhostView) midView;
            collectAncestorChain(midGhost.referenceView, midAncestors);
            if (haveSameAncestorChain(ancestors, midAncestors)) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
            // collectAncestorChain appends, so the reused list must be emptied before the next
            // probe.
            midAncestors.clear();
        }
        return low;
    }

    /**
     * The recursion adds parents first, so a view V inside G inside root R gives [R, G, V].
     */
    public static void collectAncestorChain(View view, ArrayList<View> ancestors) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            collectAncestorChain((View) parent, ancestors);
        }
        ancestors.add(view);
    }

    /**
     * True means the first chain should go after the second. Different roots or an empty chain
     * count as after. Otherwise, at the first index where the chains differ, the two views share
     * the parent at the index before, and isViewAbove decides. If one chain is a prefix of the
     * other, the result is true unless the second chain is longer.
     */
    public static boolean haveSameAncestorChain(ArrayList<View> ancestors1,
                                                 ArrayList<View> ancestors2) {
        boolean ancestors1Empty = ancestors1.isEmpty();
        boolean ancestors2Empty = ancestors2.isEmpty();
        if (ancestors1Empty || ancestors2Empty
                || ancestors1.get(0) != ancestors2.get(0)) {
            return true;
        }
        int minSize = Math.min(ancestors1.size(), ancestors2.size());
        for (int i = 1; i < minSize; i++) {
            View viewAtI = ancestors1.get(i);
            View viewAtI2 = ancestors2.get(i);
            if (viewAtI != viewAtI2) {
                return isViewAbove(viewAtI, viewAtI2);
            }
        }
        return ancestors2.size() == minSize;
    }

    /**
     * Higher Z wins. On equal Z, the parent's children are walked in the order given by
     * GhostViewSupport.childIndex, and finding view1 first returns false. If neither view is
     * found, the result is true.
     */
    public static boolean isViewAbove(View view1, View view2) {
        ViewGroup commonParent = (ViewGroup) view1.getParent();
        int childCount = commonParent.getChildCount();
        if (view1.getZ() != view2.getZ()) {
            return view1.getZ() > view2.getZ();
        }
        for (int i = 0; i < childCount; i++) {
            View child = commonParent.getChildAt(GhostViewSupport.childIndex(commonParent, i));
            if (child == view1) {
                return false;
            } else if (child == view2) {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onViewAdded(View child) {
        if (!attached) {
            throw new IllegalStateException("This GhostViewHolder is detached!");
        }
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // The removed child may still be counted here, so both a count of 1 holding that child and
        // a count of 0 mean the holder is now empty.
        if ((getChildCount() == 1 && getChildAt(0) == child)
                || getChildCount() == 0) {
            // After this the holder refuses new views, and the host needs a new holder.
            hostView.setTag(TransitionIds.ghost_view_holder, null);
            GhostViewSupport.getOverlay(hostView).remove(this);
            attached = false;
        }
    }

    public void reattach() {
        if (!attached) {
            throw new IllegalStateException("This GhostViewHolder is detached!");
        }
        // Remove and add to change the z-order as last
        GhostViewSupport.getOverlay(hostView).remove(this);
        GhostViewSupport.getOverlay(hostView).add(this);
    }

    public static GhostOverlayHolder getHolder(ViewGroup host) {
        // Null when the host carries no holder tag.
        return (GhostOverlayHolder) host.getTag(TransitionIds.ghost_view_holder);
    }
}
