/*
 * Lists the live two setup steps in flow order. Each step names the fragment class that shows it
 * through getType and carries the action bar style the activity applies. All four steps use SMART,
 * so the activity hides the action bar and shows a three-step indicator throughout. getAllSteps
 * and ActionBarType.getAll return a new array on each call, in declaration order. A new step also
 * needs a position case in LiveTwoSetupActivity.onScreenChanged, which throws for any step it does
 * not know.
 */
package org.melriria.game.ui.live2.setup;

import unnamed.ClubsListFragment;
import unnamed.ConnectFragment;
import unnamed.ConnectingGuideFragment;
import unnamed.LiveSetupPairFragment;
import unnamed.TypeProvider;

public enum LiveTwoStep implements TypeProvider {
    CHARGE_MEDALLION_AND_QR_CODE_REQUEST(ActionBarType.SMART) {
        @Override
        public Class getType() {
            return ConnectFragment.class;
        }
    },
    CLUBS_PAIRING_GUIDE(ActionBarType.SMART) {
        @Override
        public Class getType() {
            return LiveSetupPairFragment.class;
        }
    },
    CLUBS_LIST_SETUP(ActionBarType.SMART) {
        @Override
        public Class getType() {
            return ClubsListFragment.class;
        }
    },
    MEDALLION_CONNECTING_GUIDE(ActionBarType.SMART) {
        @Override
        public Class getType() {
            return ConnectingGuideFragment.class;
        }
    };

    private final ActionBarType actionBarType;

    public final ActionBarType getActionBarType() {
        return this.actionBarType;
    }

    private LiveTwoStep(ActionBarType actionBarType) {
        this.actionBarType = actionBarType;
    }

    public static enum ActionBarType {
        NONE,
        SMART,
        STANDARD,
        STANDARD_WITH_PROGRESS;

        private ActionBarType() {
        }

        public static LiveTwoStep.ActionBarType[] getAll() {
            return new LiveTwoStep.ActionBarType[]{NONE, SMART, STANDARD, STANDARD_WITH_PROGRESS};
        }
    }

    public static final LiveTwoStep[] getAllSteps() {
        return new LiveTwoStep[]{CHARGE_MEDALLION_AND_QR_CODE_REQUEST, CLUBS_PAIRING_GUIDE, CLUBS_LIST_SETUP, MEDALLION_CONNECTING_GUIDE};
    }
}
