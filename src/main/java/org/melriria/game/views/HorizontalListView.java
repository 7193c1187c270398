/*
 * Shows every item of a ListAdapter side by side in one horizontal LinearLayout inside a
 * HorizontalScrollView. setAdapter moves the data-set observer from the old adapter to the new one
 * and fills the row. The observer refills the row on each change or invalidation, so the row holds
 * exactly the adapter's current items. setContentWidth changes only the row's width, not the items
 * in it.
 */
package org.melriria.game.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A row of an adapter's views that scrolls sideways; it is filled again when the data changes. */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    /**
     * Both callbacks rebuild the whole row, and no item views are reused between fills.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is the scroll view's single child, since HorizontalScrollView accepts only one.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    /** Sets the width of the row of item views, e.g. the column count times the column width. */
    public void setContentWidth(int width) {
        // This relies on the layout params the constructor gave the row; a width set here replaces
        // the WRAP_CONTENT given there.
        row.getLayoutParams().width = width;
        row.requestLayout();
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        // getView gets null as convertView, so each fill asks the adapter for fresh views; with an
        // empty or null adapter the row stays empty.
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }
}
