/*
 * Receives the result of a PromoCodeAsync check started from DialogHelper's code-entry dialog,
 * closes that dialog and shows the matching success or failure dialog. It keeps the entry dialog,
 * activity, observable and caller's listener only to hand them back to DialogHelper.
 */
package unnamed;

import io.reactivex.Observable;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.melriria.game.async.PromoCodeAsync;

public class PromoCodeCallback extends AsyncCallback {
    private final DialogInterface di;
    private final Activity activity;
    private final Observable observable;
    private final View.OnClickListener listener;

    public PromoCodeCallback(DialogInterface di, Activity activity, Observable observable, View.OnClickListener listener) {
        this.di = di;
        this.activity = activity;
        this.observable = observable;
        this.listener = listener;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        AppUtils.dismissDialogInterface(this.di);

        Logger4.log(DialogHelper.getTag(), "PromoCodeAsync.onPostExecute: " + result);
        // result must be non-null. CODE_CLAIMED and CODE_INVALID show the same failure dialog; any
        // other status only closes the entry dialog, with no further dialog and no callback.
        if (result.equals(PromoCodeAsync.PromoStatus.CODE_ACTIVATED)) {
            DialogHelper.showPromoSuccessDialog(this.activity, this.observable, this.listener);
        } else if (result.equals(PromoCodeAsync.PromoStatus.CODE_CLAIMED)) {
            DialogHelper.showPromoErrorDialog(this.activity, this.observable, this.listener);
        } else if (result.equals(PromoCodeAsync.PromoStatus.CODE_INVALID)) {
            DialogHelper.showPromoErrorDialog(this.activity, this.observable, this.listener);

        }
    }
}
