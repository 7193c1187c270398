// Stand-in for the AndroidSlidingUpPanel library's SlidingUpPanelLayout, which the app holds under
// this name (its copy is not here): the first child fills the layout and the second is a panel at
// the bottom that shows only its top part (the drag view's height) until a tap on the drag view
// opens it over the first child; another tap closes it. The listener hears each change.
package org.melriria.game.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingUpPanelLayout extends FrameLayout {

    /** Collapsed, expanded, anchored, sliding (offset 0 closed to 1 open) and hidden, in that order. */
    public interface PanelSlideListener {
        void a(View panel);

        void b(View panel);

        void c(View panel);

        void onPanelSlide(View panel, float slideOffset);

        void e(View panel);
    }

    private View dragView;
    private PanelSlideListener listener;
    private boolean expanded;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragView(View view) {
        dragView = view;
        view.setOnClickListener(v -> setExpanded(!expanded));
        requestLayout();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
        View panel = getChildCount() > 1 ? getChildAt(1) : null;
        if (listener != null && panel != null) {
            listener.onPanelSlide(panel, expanded ? 1f : 0f);
            if (expanded) {
                listener.b(panel);
            } else {
                listener.a(panel);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        View panel = getChildAt(1);
        int height = bottom - top;
        int peek = dragView != null && dragView.getHeight() > 0 ? dragView.getHeight() : Math.min(panel.getMeasuredHeight(), height / 4);
        int panelTop = expanded ? Math.max(0, height - panel.getMeasuredHeight()) : height - peek;
        panel.layout(0, panelTop, right - left, panelTop + panel.getMeasuredHeight());
    }
}
