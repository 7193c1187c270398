/*
 * RecyclerView decoration that groups items by the adapter's header id and draws one header per
 * group. getItemOffsets leaves room above each group's first item unless inline. onDrawOver paints
 * a header for the first visible child of each group, and getHeaderTop keeps the top header pinned
 * until the next group's header pushes it up. Headers are built once per id and cached; an id of
 * -1 means no header.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public StickyHeaderAdapter callback;
    /**
     * Maps a header id to its ViewHolder; the shown code never removes entries.
     */
    public Map headerCache;
    public boolean isInline;

    public StickyHeaderDecoration(StickyHeaderAdapter callback) {
        this(callback, false);
    }

    public StickyHeaderDecoration(StickyHeaderAdapter callback, boolean isInline) {
        this.callback = callback;
        headerCache = new HashMap();
        this.isInline = isInline;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int headerHeight = 0;
        int position = parent.getChildAdapterPosition(view);
        // Only a group's first item gets the gap, so space is reserved once per group.
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && isFirstInGroup(position)) {
            RecyclerView.ViewHolder header = getHeaderViewHolder(parent, position);
            headerHeight = getHeaderHeight(header.itemView);
        }
        outRect.set(0, headerHeight, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        // Starts at -1, the no-header id, so the first child with a header always draws.
        long previousHeaderId = -1;

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
                long headerId = callback.getHeaderId(position);
                if (headerId != previousHeaderId) {
                    previousHeaderId = headerId;
                    View header = getHeaderViewHolder(parent, position).itemView;
                    c.save();
					final int left = child.getLeft();
					final int top = getHeaderTop(parent, child, header, position, i);
					c.translate(left, top);
					header.setTranslationX(left);
					header.setTranslationY(top);
                    header.draw(c);
                    c.restore();
                }
            }
        }
    }

    public final RecyclerView.ViewHolder getHeaderViewHolder(RecyclerView parent, int position) {
        long headerId = callback.getHeaderId(position);
        if (headerCache.containsKey(headerId)) {
            return (RecyclerView.ViewHolder) headerCache.get(headerId);
        } else {
            RecyclerView.ViewHolder holder = callback.onCreateHeaderViewHolder(parent);
            View header = holder.itemView;

            // Binding happens only here, for the position that first created this id's header;
            // cached holders are reused without rebinding.
            callback.onBindHeaderViewHolder(holder, position);

            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            // Width is forced to the parent's width minus padding via getChildMeasureSpec; height
            // is unbounded so the header takes its own wanted height.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, (parent.getPaddingLeft() + parent.getPaddingRight()), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, (parent.getPaddingTop() + parent.getPaddingBottom()), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Laid out at the origin; onDrawOver places it by translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            headerCache.put(headerId, holder);

            return holder;
        }
    }

    public final boolean hasHeader(int position) {
        return callback.getHeaderId(position) != -1;
    }

    public final boolean isFirstInGroup(int pos) {
        if (pos == 0) return true;
        else {
            long prevGroupId = callback.getHeaderId(pos - 1);
            long groupId = callback.getHeaderId(pos);
            return prevGroupId != groupId;
        }
    }

    public final int getHeaderHeight(View header) {
        // Inline headers take no space and are drawn over the first item.
        return isInline ? 0 : header.getHeight();
    }

	// The first visible header sticks to the top until the next group's header pushes it up.
	public final int getHeaderTop(RecyclerView parent, View child, View header, int position, int layoutPos) {
		int headerHeight = getHeaderHeight(header);
		int top = ((int) child.getY()) - headerHeight;
		// Only the top-most visible child's header sticks; the others stay with their item.
		if (layoutPos == 0) {
			final int count = parent.getChildCount();
			final long currentId = callback.getHeaderId(position);
            for (int i = 1; i < count; i++) {
                int adapterPos= parent.getChildAdapterPosition(parent.getChildAt(i));
                if (adapterPos != RecyclerView.NO_POSITION) {
                    long nextId = callback.getHeaderId(adapterPos);
                    if (nextId != currentId) {
                        final View next = parent.getChildAt(i);
                        // Example: with headerHeight 50 and the next group's child at y 80 with a
                        // 50-tall header, 80 - 100 = -20, so this header is drawn 20 pixels above
                        // the top as it is pushed out.
                        final int offset = ((int) next.getY()) - (headerHeight + getHeaderViewHolder(parent, adapterPos).itemView.getHeight());
                        if (offset < 0) {
                            return offset;
                        } else {
                            // Only the first following group is checked; if it is still far enough
                            // away, the loop stops.
                            break;
                        }
                    }
                }

			}
			// Clamped at 0 so the header sticks: a child at y -30 with a 50-tall header gives -80,
			// which is drawn at 0 instead.
			return Math.max(0, top);
		}
		return top;
	}
}
