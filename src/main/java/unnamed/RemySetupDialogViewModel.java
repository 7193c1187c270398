/*
 * Backs a setup dialog with observable fields. The constructor copies two flags from the builder's
 * parameters and subscribes to up to four optional text streams, each feeding one text field on
 * the main thread. Subscriptions are registered through addDisposable, and dismiss cancels the
 * dialog given at construction.
 */
package unnamed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.DialogInterface;

public class RemySetupDialogViewModel extends DisposableViewModel
{
    public ParcelableObservableBoolean titleState  = new ParcelableObservableBoolean();
    public ObservableValue headerText              = new ObservableValue();
    public ObservableValue secondHeaderText        = new ObservableValue();
    public ObservableValue descriptionText         = new ObservableValue();
    public ObservableValue secondDescriptionText   = new ObservableValue();
    public ParcelableObservableBoolean isEnabled   = new ParcelableObservableBoolean();
    public RemyDialogBuilder.AlertParams setupParams;
    public DialogInterface dialog;

    /**
     * titleState mirrors autoDismiss, and isEnabled is true only when iconResId is non-zero, so 0
     * gives false; both are set once here and do not follow later changes to setupParams.
     */
    public RemySetupDialogViewModel(RemyDialogBuilder.AlertParams setupParams, DialogInterface dialog)
    {
        super(null, setupParams.customViewSource);
        this.setupParams = setupParams;
        this.dialog = dialog;

        titleState.setValue(setupParams.autoDismiss);

        // A null source skips its subscription. The mapping is messageSource to headerText,
        // iconSource to secondHeaderText, titleSource to descriptionText and extraSource to
        // secondDescriptionText.
        if (setupParams.messageSource != null)
            addDisposable(setupParams.messageSource
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> onHeaderError((Throwable) e))
                    .subscribe(text -> setHeaderText((CharSequence) text), e -> { }));

        // The empty error consumer in each subscribe keeps a stream error from reaching RxJava's
        // global error handler. doOnError runs first, the stream then ends, and that field keeps
        // its last text.
        if (setupParams.iconSource != null)
            addDisposable(setupParams.iconSource
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> onSecondHeaderError((Throwable) e))
                    .subscribe(text -> setSecondHeaderText((CharSequence) text), e -> { }));

        if (setupParams.titleSource != null)
            addDisposable(setupParams.titleSource
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> onDescriptionError((Throwable) e))
                    .subscribe(text -> setDescriptionText((CharSequence) text), e -> { }));

        if (setupParams.extraSource != null)
            addDisposable(setupParams.extraSource
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> onSecondDescriptionError((Throwable) e))
                    .subscribe(text -> setSecondDescriptionText((CharSequence) text), e -> { }));

        isEnabled.setValue(setupParams.iconResId != 0);
    }

    private void onHeaderError(Throwable t)
    {
        new StringBuilder().append("Handled - RemySetupDialogViewModel.headerText: ").append(t);
    }

    /**
     * A null emission is ignored and leaves the previous text in place.
     */
    private void setHeaderText(CharSequence text)
    {
        if (text != null)
            headerText.setValue(text);
    }

    private void onSecondHeaderError(Throwable t)
    {
        new StringBuilder().append("Handled - RemySetupDialogViewModel.secondHeaderText: ").append(t);
    }

    private void setSecondHeaderText(CharSequence text)
    {
        if (text != null)
            secondHeaderText.setValue(text);
    }

    private void onDescriptionError(Throwable t)
    {
        new StringBuilder().append("Handled - RemySetupDialogViewModel.descriptionText: ").append(t);
    }

    private void setDescriptionText(CharSequence text)
    {
        if (text != null)
            descriptionText.setValue(text);
    }

    private void onSecondDescriptionError(Throwable t)
    {
        new StringBuilder().append("Handled - RemySetupDialogViewModel.secondDescriptionText: ").append(t);
    }

    private void setSecondDescriptionText(CharSequence text)
    {
        if (text != null)
            secondDescriptionText.setValue(text);
    }

    /**
     * Cancels, rather than dismisses, the dialog given at construction, so the dialog's cancel
     * handling runs.
     */
    public void dismiss()
    {
        dialog.cancel();
    }
}
