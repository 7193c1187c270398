package org.melriria.game.ui.live2.setup;

import android.content.DialogInterface;

import unnamed.Navigator;
import unnamed.ScreenNavigator;

/** What MedallionSetupPresenter asks of the Live 2 setup screen (LiveTwoSetupActivity). */
public interface MedallionSetupView extends ScreenNavigator, Navigator {

    enum ButtonPosition {
        BUTTON_BACK,
        NONE
    }

    enum ButtonAction {
        BUTTON_INFO,
        BUTTON_SKIP,
        BUTTON_LATER,
        NONE
    }

    void setButtons(ButtonPosition left, ButtonAction right);

    /** The medallion couldn't be found or set up: retry, or give up (cancel). */
    void showConnectionProblemDialog(DialogInterface.OnClickListener retry, DialogInterface.OnCancelListener cancel);

    void showRetryDialog(DialogInterface.OnClickListener retry);

    void hideProgress();

    void refresh();

    void dismiss();
}
