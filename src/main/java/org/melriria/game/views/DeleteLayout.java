/*
 * Swipe-to-delete row: a red background with a right-aligned Delete label sits under a content
 * view, and dragging the content left reveals it. Once dragged past 80 dp the content is pinned
 * there and a confirmation dialog opens, whose click listener resets the row and may call the
 * OnDeleteListener. Swipes move nothing until both setContentView and setOnDeleteListener have
 * been given non-null values.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.melriria.game.R;

import unnamed.AppUtils;
import unnamed.DialogHelper;
import androidx.core.content.ContextCompat;
import unnamed.UnitUtils;

public class DeleteLayout extends RelativeLayout {

    public View contentView;
    public OnDeleteListener deleteListener;
    public float revealOffset = 0f;
    /**
     * Reposted on every move, so if the finger stops for 200 ms before reaching the reveal offset
     * the content snaps back.
     */
    public ResetRunnable resetRunnable = new ResetRunnable();

    public String textSummary;
    public float downX;
    public float downY;

    /**
     * Limits the dialog to one per gesture; cleared on ACTION_UP.
     */
    public boolean deleteRequested = false;

    public static final String TAG = AppUtils.getClassName(DeleteLayout.class);

    public interface OnDeleteListener {
        void onDelete(DeleteLayout view);
    }

    public DeleteLayout(Context context) {
        super(context);
        initDeleteButton();
    }

    public DeleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDeleteButton();
    }

    public DeleteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDeleteButton();
    }

    /**
     * The label is added first, so a content view added later draws over it and hides it until
     * translated. The offset is negative because content moves left; at density 2 it is -160 px.
     */
    public final void initDeleteButton() {
        revealOffset = UnitUtils.dipToPx(getResources(), -80f);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.american_red));
        } else {
            setBackgroundColor(getResources().getColor(R.color.american_red, null));
        }
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.american_red));

        TextView deleteBtn = new TextView(getContext());
        deleteBtn.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        deleteBtn.setTextColor(Color.WHITE);
        deleteBtn.setTextSize(18f);
        deleteBtn.setText("Delete");
        deleteBtn.setPadding(0, 0, (int) UnitUtils.dipToPx(getResources(), 15f), 0);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        deleteBtn.setLayoutParams(lp);
        addView(deleteBtn);
    }

    public boolean hasContent() {
        return contentView != null;
    }

    public void setContentView(View view) {
        contentView = view;
        if (view != null) {
            addView(view);
        }
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setTextSummary(String summary) {
        textSummary = summary;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        StringBuilder sb;

        sb = new StringBuilder();
        sb.append("onTouchEvent initial(").append(downX).append("x").append(downY).append("), event(")
                .append(event.getRawX()).append("x").append(event.getRawY()).append(")");

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (contentView != null && deleteListener != null) {
                    removeCallbacks(resetRunnable);
                    postDelayed(resetRunnable, 200L);
                    float currentTranslation = contentView.getTranslationX();
                    sb = new StringBuilder();
                    sb.append("translation:").append(currentTranslation);
                    // At density 2 (reveal -160 px): dragging raw x from 500 to 380 sets -120; on
                    // to 300 sets -200; the next move sees -200 not above -160, pins the content
                    // at -160 and opens the dialog.
                    if (currentTranslation > revealOffset) {
                        float newTranslation = downX - event.getRawX();
                        newTranslation = -newTranslation;
                        // Only leftward drags of more than 5 px move the content, so it never goes
                        // right of its rest position.
                        if (newTranslation < -5) {
                            contentView.setTranslationX(newTranslation);
                        }
                    } else {
                        contentView.setTranslationX(revealOffset);
                        //open the alert dialog once
                        if (!deleteRequested) {
                            deleteRequested = true;
                            DialogHelper.showDeleteClub(getContext(), textSummary, "Delete", new DeleteClickListener());
                        } else {
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                sb = new StringBuilder();
                sb.append("MotionEvent.ACTION_UP: ")
                        .append(Math.abs(downX - event.getRawX()))
                        .append(", ")
                        .append(Math.abs(downY - event.getRawY()));

                deleteRequested = false;

                // A release within 10 dp of the press on both axes counts as a tap and fires
                // performClick.
                float touchTolerance = UnitUtils.dipToPx(getResources(), 10f);
                if (Math.abs(downX - event.getRawX()) < touchTolerance && Math.abs(downY - event.getRawY()) < touchTolerance) {
                    performClick();
                }
                break;
        }
        // Every event is consumed, so parents see this gesture only by intercepting it.
        return true;
    }

    public class ResetRunnable implements Runnable {
        @Override
        public void run() {
            if (contentView != null) {
                // A row pinned at the reveal offset stays open for the dialog; a partial swipe
                // returns to 0.
                if (contentView.getTranslationX() != revealOffset) {
                    contentView.setTranslationX(0f);
                }
            }
        }
    }

    public class DeleteClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (contentView != null) {
                contentView.setTranslationX(0f);
            }
            Object tag = v.getTag(R.id.tag_view);
            if (tag != null && (Integer) tag == 1 && deleteListener != null) {
                deleteListener.onDelete(DeleteLayout.this);
            }
        }
    }
}
