/*
 * Searches a transition set depth first for a transition of a given class that targets a view id,
 * and supplies a listener whose callbacks all do nothing. Nested sets are searched as they are
 * reached, so a match inside an earlier child set wins over a later direct child.
 */
package unnamed;

import android.transition.Transition;
import android.transition.TransitionSet;

import java.util.List;

/**
 * Helpers for window transitions.
 */
public final class TransitionUtils {

    private TransitionUtils() {
    }

    /** The transition of the given class that targets the view id, searched through nested sets. */
    public static Transition findTransition(TransitionSet set, Class<? extends Transition> clazz, int targetId) {
        // A null set gives null instead of throwing.
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getTransitionCount(); i++) {
            Transition transition = set.getTransitionAt(i);
            // A set itself is never returned, even when it is an instance of clazz; only its
            // children are checked.
            if (transition instanceof TransitionSet) {
                Transition found = findTransition((TransitionSet) transition, clazz, targetId);
                if (found != null) {
                    return found;
                }
            } else if (clazz.isInstance(transition)) {
                List<Integer> targets = transition.getTargetIds();
                // Only target ids count, so a transition with no target ids is skipped even when
                // it is of the right class.
                if (targets != null && targets.contains(targetId)) {
                    return transition;
                }
            }
        }
        return null;
    }

    /** A transition listener that hears nothing unless a method is overridden. */
    public static class TransitionListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }
}
