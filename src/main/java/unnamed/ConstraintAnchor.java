/*
 * Models one side, centre or baseline point of a ConstraintWidget that can be linked to an anchor
 * on another widget. connect checks the pair with isValidConnection, stores the target and adds
 * this anchor to the target's dependents set. reset takes the anchor out of that set again and
 * clears its margin and offsets. The dependents sets are created lazily and can be null.
 * getOpposite and addToSolver read these links to find paired anchors and to pass dependent
 * widgets to Analyzer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public class ConstraintAnchor
{
    public final ConstraintWidget owner;
    public final Type type;
    /**
     * The anchor this one is linked to; null means unconnected, which isConnected and
     * setResolvedOffset test.
     */
    public ConstraintAnchor target;
    /**
     * offset holds the margin value passed to connect, while margin is separate, set through
     * setMargin and reported only while hasMargin is true.
     */
    public int margin, offset;
    public boolean hasMargin;
    public SolverVariable solverVariable;
    /**
     * Anchors whose target is this one; stays null until the first connect to this anchor and goes
     * back to null when reset removes the last of them.
     */
    public HashSet<ConstraintAnchor> dependents = null;
    /**
     * Integer.MIN_VALUE is the sentinel for no resolved offset, the value connect(anchor, margin)
     * stores.
     */
    public int resolvedOffset = Integer.MIN_VALUE;

    public enum Type {
        NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y
    }

    /**
     * Returns the anchor on the other side of the same owner along one axis, e.g. LEFT gives
     * owner.right; centre, baseline and NONE anchors have no opposite and yield null.
     */
    public final ConstraintAnchor getOpposite ()
    {
        switch (type) {
            case LEFT:
                return owner.right;
            case RIGHT:
                return owner.left;
            case TOP:
                return owner.bottom;
            case BOTTOM:
                return owner.top;
            case CENTER:
            case BASELINE:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return null;
        }
        throw new AssertionError(type.name());
    }

    public ConstraintAnchor (ConstraintWidget owner, Type type) {
        this.owner = owner;
        this.type = type;
    }

    public ConstraintWidget getOwner () {
        return owner;
    }

    public Type getType () {
        return type;
    }

    public SolverVariable getSolverVariable () {
        return solverVariable;
    }

    /**
     * Ignored while unconnected; connect later overwrites the field with suggestedOffset anyway.
     */
    public void setResolvedOffset (int resolvedOffset) {
        if (isConnected()) {
            this.resolvedOffset = resolvedOffset;
        }
    }

    public void resetMargin () {
        hasMargin = false;
        margin = 0;
    }

    public void setMargin (int margin) {
        this.margin = margin;
        hasMargin = true;
    }

    /**
     * Yields 0 whenever hasMargin is false, whatever the public margin field holds.
     */
    public int getMargin () {
        if (!hasMargin) return 0;
        return margin;
    }

    public boolean isConnected () {
        return target != null;
    }

    public boolean hasMarginSet () {
        return hasMargin;
    }

    /**
     * An anchor on a gone owner contributes 0. Otherwise the stored resolvedOffset wins only if
     * one was supplied and the target's owner is gone: with offset 16 and resolvedOffset 0, a gone
     * target gives 0 and a visible one gives 16.
     */
    public int getResolvedOffset () {
        // visibility 8 means the widget is gone
        if (owner.getVisibility() == 8) return 0;
        if (resolvedOffset != Integer.MIN_VALUE && target != null && target.owner.getVisibility() == 8) {
            return resolvedOffset;
        }
        return offset;
    }

    /**
     * A null anchor is never a valid link; the type of the anchor decides everything else.
     */
    public boolean isValidConnection (ConstraintAnchor anchor) {
        if (anchor == null) return false;
        Type target = anchor.getType();
        // Same-type links are always allowed, except BASELINE to BASELINE, which also needs both
        // owners to report a baseline.
        if (target == type) {
            if (type == Type.BASELINE && (!anchor.getOwner().hasBaseline() || !getOwner().hasBaseline())) return false;
            return true;
        }
        // CENTER rejects baseline and axis centres. LEFT/RIGHT accept only LEFT or RIGHT, plus
        // CENTER_X when the other owner is a GuidelineWidget, and TOP/BOTTOM work the same way
        // with CENTER_Y. BASELINE rejects only LEFT and RIGHT, and CENTER_X, CENTER_Y and NONE
        // accept nothing but their own type. So LEFT to CENTER_X on an ordinary widget gives
        // false.
        switch (type) {
            case CENTER:
                return (target != Type.BASELINE && target != Type.CENTER_X && target != Type.CENTER_Y);
            case LEFT:
            case RIGHT:
                boolean mirror = target == Type.LEFT || target == Type.RIGHT;
                if (anchor.getOwner() instanceof GuidelineWidget) {
                    return mirror || target == Type.CENTER_X;
                } else {
                    return mirror;
                }
            case TOP:
            case BOTTOM:
                boolean def = target == Type.TOP || target == Type.BOTTOM;
                if (anchor.getOwner() instanceof GuidelineWidget) {
                    return def || target == Type.CENTER_Y;
                } else {
                    return def;
                }
            case BASELINE:
                return (target != Type.LEFT && target != Type.RIGHT);
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return false;
        }
        throw new AssertionError(type.name());
    }

    public HashSet<ConstraintAnchor> getDependents () {
        return dependents;
    }

    public boolean hasDependents () {
        return dependents != null && dependents.size() > 0;
    }

    /**
     * True once any dependent has an opposite that is itself connected, e.g. a dependent LEFT
     * anchor whose owner's right anchor is linked; centre and baseline dependents never count.
     */
    public boolean hasVisibleDependents () {
        if (dependents == null) return false;
        for (ConstraintAnchor dependent : dependents) {
            if (dependent.getOpposite() != null && dependent.getOpposite().isConnected()) return true;
        }
        return false;
    }

    /**
     * This anchor leaves its target's dependents set before target is cleared, and an emptied set
     * becomes null so hasDependents stays false. Anchors in this anchor's own dropped set keep
     * their target fields.
     */
    public void reset () {
        if (target != null && target.dependents != null) {
            target.dependents.remove(this);
            if (target.dependents.size() == 0) target.dependents = null;
        }
        dependents = null;
        target = null;
        offset = 0;
        resolvedOffset = Integer.MIN_VALUE;
        hasMargin = false;
        margin = 0;
    }

    /**
     * A null toAnchor disconnects and returns true. Unless forceConnection is set, an invalid pair
     * returns false and leaves all state untouched. margin goes into offset, not into the margin
     * field, and suggestedOffset becomes resolvedOffset. A previous target's dependents set keeps
     * this anchor unless reset runs first.
     */
    public boolean connect (ConstraintAnchor toAnchor, int margin, int suggestedOffset, boolean forceConnection) {
        if (toAnchor == null) {
            reset();
            return true;
        }
        if (!forceConnection && !isValidConnection(toAnchor)) return false;
        target = toAnchor;
        if (target.dependents == null) target.dependents = new HashSet<ConstraintAnchor>();
        if (target.dependents != null) target.dependents.add(this);
        offset = margin;
        resolvedOffset = suggestedOffset;
        return true;
    }

    /**
     * Validated link with no suggested offset, so resolvedOffset gets the MIN_VALUE sentinel and
     * getResolvedOffset falls back to offset.
     */
    public boolean connect (ConstraintAnchor toAnchor, int margin) {
        return connect(toAnchor, margin, Integer.MIN_VALUE, false);
    }

    /**
     * Makes an unrestricted SolverVariable on first use and resets the existing one on later
     * calls, so one object per anchor is reused across passes.
     */
    public void ensureSolverVariable (SolverContext context) {
        SolverVariable solverVariable = this.solverVariable;
        if (solverVariable == null) this.solverVariable = new SolverVariable(SolverVariable.Type.UNRESTRICTED, null);
        else solverVariable.reset();
    }

    /**
     * Passes the owner of each dependent anchor to Analyzer.analyze with the same direction, list
     * and system; does nothing without dependents.
     */
    public void addToSolver (int direction, ArrayList dependentAnchors, LinearSystem system) {
        HashSet<ConstraintAnchor> dependents = this.dependents;
        if (dependents != null) for (ConstraintAnchor dependent : dependents) Analyzer.analyze(dependent.owner, direction, dependentAnchors, system);
    }

    public ConstraintAnchor getTarget () {
        return target;
    }

    @Override
    public String toString () {
        // Owner's debug name, a colon and the type, e.g. name:LEFT.
        return owner.getDebugName() + ":" + type.toString();
    }
}
