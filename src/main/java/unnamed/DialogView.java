/*
 * Declares what a presenter can drive on a dialog view: switching between loading, info, list,
 * skipped and progress states, wiring positive, negative, cancel and dismiss listeners, and
 * choosing through the two enums which back and extra buttons appear.
 */
package unnamed;

import android.content.DialogInterface;

import io.reactivex.Observable;

import java.util.List;

public interface DialogView extends DialogController {

    enum BackChoice {
        BUTTON_BACK,
        NONE;

        /**
         * Builds a new array of both constants in declaration order on each call, so a caller may
         * change its copy without affecting other callers.
         */
        public static BackChoice[] allChoices() {
            return new BackChoice[]{
                    BUTTON_BACK,
                    NONE
            };
        }
    }

    enum ButtonChoice {
        BUTTON_INFO,
        BUTTON_SKIP,
        BUTTON_LATER,
        NONE;

        /**
         * Like BackChoice.allChoices, returns a new four-element array on each call, in
         * declaration order with NONE last.
         */
        public static ButtonChoice[] allChoices() {
            return new ButtonChoice[]{
                    BUTTON_INFO,
                    BUTTON_SKIP,
                    BUTTON_LATER,
                    NONE
            };
        }
    }

    @Override
    void showDialog();

    void showLoading();

    void showInfo();

    void showList(List clubs,
                  ClubSelection selectedItem,
                  List medallions,
                  MedallionDevice selectedMedallion,
                  DeviceRoundSetup callback);

    void hideList();

    void showSkipped();

    void showProgress();

    void setPositiveListener(DialogInterface.OnClickListener listener);

    void setNegativeListener(DialogInterface.OnClickListener listener,
                             DialogInterface.OnCancelListener cancelListener);

    void setDismissListener(DialogInterface.OnDismissListener listener, boolean dismisListener);

    void setButtons(DialogView.BackChoice buttonBack, DialogView.ButtonChoice buttonLater);

    Observable getPresenter();
}
