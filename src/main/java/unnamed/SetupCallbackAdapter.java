package unnamed;

import android.app.Activity;

/**
 * Where a tag's club choice (SetupRunner) shows its dialogs (onShowDialog, onDismissDialog), and
 * the medallion that the tag is paired under.
 */
public abstract class SetupCallbackAdapter extends RemoteUpdateDialogs {

    public SetupCallbackAdapter(Activity activity) {
        super(activity);
    }

    public abstract MedallionDevice getMedallion();
}
