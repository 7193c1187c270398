/*
 * Refresh layout that holds back setRefreshing calls until its first measure, then applies the
 * last requested value; calls after that pass straight through.
 */
package org.melriria.game.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    public boolean hasMeasured = false;
    public boolean pendingRefreshing = false;


    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!hasMeasured) {
            hasMeasured = true;
            // Applies the most recent request made before the first measure, or false if none was
            // made.
            setRefreshing(pendingRefreshing);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (hasMeasured) {
            super.setRefreshing(refreshing);
        } else {
            pendingRefreshing = refreshing;
        }
    }
}
