/*
 * RecyclerView that logs and swallows exceptions thrown while measuring, and can schedule an
 * adapter refresh for later. refreshAdapterAsync posts a task to the view's message queue, and
 * that task calls notifyAdapter, which notifies the adapter that all its data changed.
 */
package org.melriria.game.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger4;

public final class MyRecyclerView extends RecyclerView {

    public static final Companion Companion = new Companion(null);
    public static final String TAG = AppUtils.makeLogTag(MyRecyclerView.class);
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void refreshAdapterAsync() {
        final MyRecyclerView myRecyclerView = this;
        post(new Runnable() {
            @Override
            public final void run() {
                // Runs on the UI thread after the current work finishes, so the adapter reads its
                // data as it stands then.
                myRecyclerView.notifyAdapter(myRecyclerView);
            }
        });
    }

    public void onMeasure(int widthSpec, int heightSpec) {
        try {
            super.onMeasure(widthSpec, heightSpec);
        } catch (Exception e) {
            // The exception is not rethrown, so layout continues.
            Logger4.error(TAG, "Handled - onMeasure:" + e, e);
        }
    }

    public static final void notifyAdapter(MyRecyclerView view) {
        Adapter adapter = view.getAdapter();
        // Does nothing when no adapter is attached.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
