/*
 * Navigator contract for the live two setup flow on top of DialogController: it opens the support
 * center and receives the footer button choice as a left and right button.
 * LiveTwoSetupActivity.setButtons depends on these constant names matching the presenter's button
 * enums.
 */
package org.melriria.game.ui.live2.setup;

import org.jetbrains.annotations.NotNull;

import unnamed.DialogController;

public interface LiveTwoSetupView extends DialogController {

    void openSupportCenter();

    void onFooterButtons(@NotNull LeftButton left, @NotNull RightButton right);

    public enum LeftButton {
        BUTTON_BACK,
        NONE;

        private LeftButton() {
        }

        public static LeftButton[] getAllButtons() {
            return new LeftButton[]{BUTTON_BACK, NONE};
        }
    }

    public enum RightButton {
        BUTTON_INFO,
        BUTTON_SKIP,
        BUTTON_LATER,
        NONE;

        private RightButton() {
        }

        public static LiveTwoSetupView.RightButton[] getAllButtons() {
            return new LiveTwoSetupView.RightButton[]{BUTTON_INFO, BUTTON_SKIP, BUTTON_LATER, NONE};
        }
    }
}
