/*
 * Lays out a guideline: a zero-thickness line placed in its parent at a fixed offset from the
 * start, at a fixed offset from the end, or at a fraction of the parent's size. It has one anchor,
 * top when orientation is 0 and left when it is 1, and every anchor slot points to it. addToSolver
 * turns the chosen mode into solver constraints against the parent's matching edges, and
 * updateFromSolver reads the solved position back into bounds. setAnchorMargin can instead pin a
 * final position, which the next addToSolver uses once.
 */
package unnamed;

import java.util.HashMap;

public class GuidelineWidget extends ConstraintWidget {
    /**
     * The three position modes use -1 to mean unset; each setter clears the other two.
     */
    public float guidePercent = -1.0F;
    public int guideBegin = -1;
    public int guideEnd = -1;
    /**
     * Set by setAnchorMargin and cleared once addToSolver applies the final value; both isResolved
     * methods report it.
     */
    public boolean dirty;
    public ConstraintAnchor anchor;
    public boolean anchorValid;
    public int orientation;
    public int previousOrientation;

    /**
     * Starts horizontal with mTop and fills every list slot with that anchor, so any lookup by
     * index reaches it.
     */
    public GuidelineWidget() {
        this.anchor = this.mTop;
        this.anchorValid = true;
        this.orientation = 0;
        this.previousOrientation = 0;
        this.mAnchors.clear();
        this.mAnchors.add(this.anchor);
        int listAnchorsSize = this.mListAnchors.length;

        for(int i = 0; i < listAnchorsSize; ++i) {
            this.mListAnchors[i] = this.anchor;
        }

    }

    public ConstraintAnchor getAnchor() {
        return this.anchor;
    }

    public void setAnchorMargin(int margin) {
        this.anchor.setFinalValue(margin);
        this.dirty = true;
    }

    public int getOrientation() {
        return this.orientation;
    }

    @Override
    public boolean isResolvedHorizontally() {
        return this.dirty;
    }

    @Override
    public boolean isResolvedVertically() {
        return this.dirty;
    }

    @Override
    public void addToSolver(LinearSystem system, boolean optimize) {
        // A widget with no parent adds no constraints; a parent of another type fails the cast.
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer)this.getParent();
        if (parent != null) {
            ConstraintAnchor begin = parent.getAnchor(ConstraintAnchor.Type.LEFT);
            ConstraintAnchor end = parent.getAnchor(ConstraintAnchor.Type.RIGHT);
            // Defaults to the parent's left and right edges and its horizontal wrap flag;
            // orientation 0 switches to top, bottom and the vertical flag.
            boolean wrapContent = this.mParent != null && this.mParent.mListDimensionBehaviors[0] == DimensionBehaviour.WRAP_CONTENT;
            if (this.orientation == 0) {
                begin = parent.getAnchor(ConstraintAnchor.Type.TOP);
                end = parent.getAnchor(ConstraintAnchor.Type.BOTTOM);
                wrapContent = this.mParent != null && this.mParent.mListDimensionBehaviors[1] == DimensionBehaviour.WRAP_CONTENT;
            }

            // A pinned final value wins over the mode settings and is used once. When the parent
            // wraps its content, added inequalities keep the guide at or before the end edge, and
            // also at or after the begin edge for an end-relative guide.
            if (this.dirty && this.anchor.hasFinalValue()) {
                SolverVariable guide = system.createObjectVariable(this.anchor);
                int finalValue = this.anchor.getFinalValue();
                system.addEquality(guide, finalValue);
                if (this.guideBegin != -1) {
                    if (wrapContent) {
                        system.addGreaterThan(system.createObjectVariable(end), guide, 0, 5);
                    }
                } else if (this.guideEnd != -1 && wrapContent) {
                    SolverVariable endVariable = system.createObjectVariable(end);
                    system.addGreaterThan(guide, system.createObjectVariable(begin), 0, 5);
                    system.addGreaterThan(endVariable, guide, 0, 5);
                }

                this.dirty = false;
            } else if (this.guideBegin != -1) {
                SolverVariable guide = system.createObjectVariable(this.anchor);
                // Example: a guideBegin of 16 makes the guide equal to the begin edge plus 16.
                system.addEquality(guide, system.createObjectVariable(begin), this.guideBegin, 8);
                if (wrapContent) {
                    system.addGreaterThan(system.createObjectVariable(end), guide, 0, 5);
                }
            } else if (this.guideEnd != -1) {
                SolverVariable guide = system.createObjectVariable(this.anchor);
                SolverVariable endVariable = system.createObjectVariable(end);
                // The offset is negated: a guideEnd of 16 puts the guide 16 before the end edge.
                system.addEquality(guide, endVariable, -this.guideEnd, 8);
                if (wrapContent) {
                    system.addGreaterThan(guide, system.createObjectVariable(begin), 0, 5);
                    system.addGreaterThan(endVariable, guide, 0, 5);
                }
            } else if (this.guidePercent != -1.0F) {
                // Reached only when neither offset is set; with no mode set at all, the guide gets
                // no constraint.
                system.addConstraint(LinearSystem.createRowDimensionPercent(system, system.createObjectVariable(this.anchor), system.createObjectVariable(end), this.guidePercent));
            }

        }
    }

    /**
     * Orientation goes through setOrientation so the anchor lists are rebuilt; dirty and the
     * pinned value are not copied.
     */
    @Override
    public void copy(ConstraintWidget src, HashMap map) {
        super.copy(src, map);
        GuidelineWidget guide = (GuidelineWidget)src;
        this.guidePercent = guide.guidePercent;
        this.guideBegin = guide.guideBegin;
        this.guideEnd = guide.guideEnd;
        this.anchorValid = guide.anchorValid;
        this.setOrientation(guide.orientation);
    }

    public int getGuideBegin() {
        return this.guideBegin;
    }

    public int getGuideEnd() {
        return this.guideEnd;
    }

    public float getGuidePercent() {
        return this.guidePercent;
    }

    @Override
    public ConstraintAnchor getAnchor(ConstraintAnchor.Type anchorType) {
        // Only the two sides matching the orientation return the anchor; every other type gives
        // null.
        switch(anchorType) {
            case LEFT:
            case RIGHT:
                if (this.orientation == 1) {
                    return this.anchor;
                }
                break;
            case TOP:
            case BOTTOM:
                if (this.orientation == 0) {
                    return this.anchor;
                }
                break;
            default:
                break;
        }

        return null;
    }

    @Override
    public boolean allowedInBarrier() {
        return true;
    }

    @Override
    public void updateFromSolver(LinearSystem system, boolean optimize) {
        // Orientation 1 becomes a zero-width line at the solved x, spanning the parent's height;
        // any other value gives a zero-height line at that y, spanning its width.
        if (this.getParent() != null) {
            int position = system.getObjectVariableValue(this.anchor);
            if (this.orientation == 1) {
                this.setX(position);
                this.setY(0);
                this.setHeight(this.getParent().getHeight());
                this.setWidth(0);
            } else {
                this.setX(0);
                this.setY(position);
                this.setWidth(this.getParent().getWidth());
                this.setHeight(0);
            }
        }

    }

    /**
     * Negative offsets are ignored and leave the current mode unchanged.
     */
    public void setGuideBegin(int offset) {
        if (offset > -1) {
            this.guidePercent = -1.0F;
            this.guideBegin = offset;
            this.guideEnd = -1;
        }

    }

    public void setGuideEnd(int offset) {
        if (offset > -1) {
            this.guidePercent = -1.0F;
            this.guideBegin = -1;
            this.guideEnd = offset;
        }

    }

    /**
     * Ratios at or below -1 are ignored; any other value clears both offsets.
     */
    public void setGuidePercent(float ratio) {
        if (ratio > -1.0F) {
            this.guidePercent = ratio;
            this.guideBegin = -1;
            this.guideEnd = -1;
        }

    }

    /**
     * Does nothing when the orientation is unchanged; otherwise it swaps the anchor to mLeft for
     * 1, or mTop for any other value, and repoints every slot at it.
     */
    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            this.mAnchors.clear();
            if (this.orientation == 1) {
                this.anchor = this.mLeft;
            } else {
                this.anchor = this.mTop;
            }

            this.mAnchors.add(this.anchor);
            int listAnchorsSize = this.mListAnchors.length;

            for(int i = 0; i < listAnchorsSize; ++i) {
                this.mListAnchors[i] = this.anchor;
            }

        }
    }
}
