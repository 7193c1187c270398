package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

/** Base class for Drawables that have multiple states that affect their display. */
public abstract class StatefulDrawable extends DrawableContainerBase {
    /**
     * Set only by setConstantState when the state is a StateListState, so it stays null until
     * then; mutate() reads it without a null check.
     */
    public StateListState stateHolder;
    public boolean mutated;

    /**
     * A null state leaves stateHolder unset, so a subclass must call setConstantState before
     * mutate() is used.
     */
    public StatefulDrawable(StateListState state) {
        if (state != null) {
            setConstantState(state);
        }
    }

    @Override public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
        // Re-runs the state change after the theme is applied, so the current state is evaluated
        // again.
        onStateChange(getState());
    }

    /**
     * Sets the constant state and keeps a reference to it when it is a state list state.
     *
     * @param state The internal state container for the drawable.
     */
    @Override
    public void setConstantState(ContainerState state) {
        super.setConstantState(state);
        if (state instanceof StateListState) {
            stateHolder = (StateListState)state;
        }
    }

    /**
     * Converts the {@link AttributeSet} for the current XML element into a state set
     * that can be matched against the drawable state.
     *
     * Attributes without a resource id, as well as the id and drawable attributes, are
     * skipped; attributes whose boolean value is false are stored as negated ids.
     *
     * @param attrs an {@link AttributeSet} for the current XML
     *              element.
     * @return an array of resource identifiers to use as a state set.
     */
    public int[] getStateFromAttributes(AttributeSet attrs) {
        final int numAttrs = attrs.getAttributeCount();
        // The attribute count is an upper bound; only the first i2 slots are filled and kept. For
        // state_pressed="true", state_enabled="false" and drawable, the result is {state_pressed,
        // -state_enabled}.
        final int[] states = new int[numAttrs];
        int i2 = 0;
        for (int i = 0; i < numAttrs; i++) {
            final int stateResId = attrs.getAttributeNameResource(i);
            if (stateResId == 0) continue;
            if (stateResId == android.R.attr.id || stateResId == android.R.attr.drawable) continue;
            states[i2++] = attrs.getAttributeBooleanValue(i, false) ?
                    stateResId : -stateResId;
        }
        return StateSet.trimStateSet(states, i2);
    }

    /** Mutates the shared state only once. */
    @Override public Drawable mutate() {
        // The shared state is mutated only if the parent returned this drawable, and at most once;
        // later calls just return this.
        if (!mutated && super.mutate() == this) {
            stateHolder.mutate();
            mutated = true;
        }
        return this;
    }

    @Override
    public abstract boolean onStateChange(int[] state);

    public abstract static class StateListState extends DrawableContainerBase.ContainerState {
        public int[][] stateSets;

        public StateListState(StateListState orig, StatefulDrawable owner,
                       Resources res) {
            super(orig, owner, res);
            if (orig != null) {
                // The copy shares orig's array reference rather than copying its contents.
                stateSets = orig.stateSets;
            } else {
                // Sized to the child capacity so stateSets[i] lines up with child i.
                stateSets = new int[getCapacity()][];
            }
        }

        /**
         * Returns the index of the first state set that matches the given state,
         * or -1 if none matches.
         */
        public int indexOfStateSet(int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int N = getChildCount();
            for (int i = 0; i < N; i++) {
                // The first match wins, so insertion order sets priority; an empty state set
                // matches any state and shadows every entry added after it.
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override public void growArray(int oldSize, int newSize) {
            // stateSets must grow with the child arrays so addStateSet can index it by child
            // position.
            super.growArray(oldSize, newSize);
            final int[][] ss = new int[newSize][];
            System.arraycopy(stateSets, 0, ss, 0, oldSize);
            stateSets = ss;
        }

        /**
         * Adds the given state set and drawable to the list of children.
         *
         * @param stateSet the state set under which the drawable is shown
         * @param drawable the child drawable
         * @return the index of the new child
         */
        public int addStateSet(int[] stateSet, Drawable drawable) {
            // The child's index is reused as the stateSets slot, keeping the two arrays parallel.
            final int pos = addChild(drawable);
            stateSets[pos] = stateSet;
            return pos;
        }

        @Override
        public abstract void mutate();
    }
}
