/*
 * Builds a small edit popup for one shot and points its arrow at the view that opened it. The
 * constructor inflates one of three button layouts, chosen by the option id. It tags each button
 * with the shot save object under R.id.update_shot so click handlers can read it back, then finds
 * the pointer image. setToolTip must then be given the anchor once this view has a parent; it
 * measures the anchor relative to that parent and places the pointer.
 */
package org.melriria.game.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.melriria.game.R;
import org.melriria.game.data.model.UpdateShotSave;

import unnamed.Logger4;
import unnamed.TextViewMeasure;
import unnamed.UnitUtils;

/**
 * Popup offering edit actions for a shot, with a pointer towards the view it belongs to.
 */
public class EditOptionView extends RelativeLayout {
    public ImageView pointerView;
    /**
     * Distance in dp, converted to pixels when placing the pointer, by which the pointer is moved
     * left of the anchor's center.
     */
    public int offset = 50;
    public View anchorView;
    /**
     * Anchor's left edge in the parent's coordinate space, kept from the last positioning.
     */
    public int anchorX;

    public EditOptionView(Context context, int optionResource, UpdateShotSave updateShot) {
        super(context);
        setupActions(optionResource, updateShot);
    }

    /**
     * Moves the pointer so that it sits under the center of the anchor view.
     */
    public final void applyToolTipPosition() {
        Logger4.debug("EditOptionView", "applyToolTipPostion");
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        //get the anchor coordinates clipped to the screen
        Rect anchorRect = new Rect();
        anchorView.getWindowVisibleDisplayFrame(anchorRect);

        //get the parent coordinates on the screen
        int[] parentLocation = new int[2];
        ((View) getParent()).getLocationOnScreen(parentLocation);

        // Both locations are screen coordinates, so their difference is the anchor's x inside the
        // parent.
        anchorX = location[0] - parentLocation[0];
        int anchorWidth = anchorView.getWidth();

        // Worked example: anchor at screen x 300, parent at 100, anchor width 80, offset 50 dp at
        // density 2 (100 px): anchorX is 200 and pointerX is 200 + 40 - 100 = 140.
        int pointerX = anchorX + (anchorWidth / 2) -
                UnitUtils.dpToPx(getContext(), getOffset());
        setPointerCenterX(pointerX);
        pointerView.setVisibility(VISIBLE);
    }

    public final void setupActions(int optionResource, UpdateShotSave updateShot) {
        LayoutParams containerParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Wrap content on both axes lets the popup size itself to whichever layout is inflated
        // below.
        setLayoutParams(containerParams);

        // An id that matches no case inflates nothing and tags no buttons.
        switch (optionResource) {
            case R.id.tagging_edit_add_shot:
                // Inflating with attach set to true adds the layout as a child, so the
                // findViewById calls that follow search it.
                LayoutInflater.from(getContext()).inflate(R.layout.view_edit_addshot_popup, this, true);
                findViewById(R.id.btnAddShotBefore).setTag(R.id.update_shot, updateShot);
                findViewById(R.id.btnAddShotAfter).setTag(R.id.update_shot, updateShot);
                break;
            case R.id.tagging_edit_delete_shot:
                LayoutInflater.from(getContext()).inflate(R.layout.view_edit_deleteshot_popup, this, true);
                findViewById(R.id.btnDeleteShot).setTag(R.id.update_shot, updateShot);
                break;
            case R.id.tagging_edit_penalty_shot:
                LayoutInflater.from(getContext()).inflate(R.layout.view_edit_addpenalty_popup, this, true);
                findViewById(R.id.btnAddOnePenalty).setTag(R.id.update_shot, updateShot);
                findViewById(R.id.btnAddTwoPenalty).setTag(R.id.update_shot, updateShot);
                findViewById(R.id.btnAddNonePenalty).setTag(R.id.update_shot, updateShot);
                break;

        }

        // Looked up after inflation, so the pointer comes from whichever popup layout was
        // inflated.
        pointerView = (ImageView) findViewById(R.id.tooltip_pointer_down);
    }

    /**
     * Centers the pointer view horizontally at the given {@code xCenter}.
     */
    public void setPointerCenterX(int xCenter) {
        int halfWidth = pointerView.getMeasuredWidth() / 2;
        // Subtracting this view's own x turns the parent-space center into a position inside this
        // popup; before the pointer is measured its measured width is 0, so no half-width is
        // removed.
        TextViewMeasure.setViewX(pointerView, xCenter - halfWidth - (int) getX());
    }

    /**
     * Associates the given {@code toolTip} anchor with this view and positions the pointer.
     */
    public void setToolTip(View toolTip) {
        this.anchorView = toolTip;
        Logger4.debug("EditOptionView", "setToolTip");
        // Positioning runs at once, so the anchor must already be laid out and this view attached
        // to a parent, whose screen location applyToolTipPosition reads.
        applyToolTipPosition();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * These four coordinate overrides only forward to View while suppressing the lint API-level
     * check.
     */
    @SuppressLint("NewApi")
    @Override
    public float getX() {
        return super.getX();
    }

    @SuppressLint("NewApi")
    @Override
    public float getY() {
        return super.getY();
    }

    @SuppressLint("NewApi")
    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @SuppressLint("NewApi")
    @Override
    public void setY(float y) {
        super.setY(y);
    }

}
