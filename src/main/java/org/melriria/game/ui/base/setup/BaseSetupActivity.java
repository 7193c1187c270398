/*
 * Base for setup activities that drives the medallion pairing dialogs and QR scanning for a
 * MedallionClubsPresenter view model. Public methods that may be called from any thread post to
 * runOnUiThread, where private builders create a dialog with DialogBuilder and pass it to
 * showDialog. The dialogs are a connecting dialog, a success dialog after pairing, an
 * update-failed dialog with a try-again button, and a medallion list to pick from. QR scanning
 * launches QRCodeCaptureActivity, and the scanned text returns through onActivityResult to the
 * view model's onQrCodeData.
 */
package org.melriria.game.ui.base.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.databinding.ObservableArrayList;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.melriria.game.R;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.base.ActionBarScreenHistoryActivity;
import org.melriria.game.ui.base.QRCodeCaptureActivity;

import unnamed.AdvertisementMessage;
import unnamed.AppUtils;
import unnamed.DialogBuilder;
import unnamed.RemyDialogBuilder;
import unnamed.DialogController;
import unnamed.MedallionActionHandler;
import unnamed.MedallionClubsPresenter;
import unnamed.MedallionListAdapter;
import unnamed.Toaster;
import unnamed.TypeProvider;

public abstract class BaseSetupActivity<Screen extends TypeProvider, Nav extends DialogController, ViewModel extends MedallionClubsPresenter>
    extends ActionBarScreenHistoryActivity<Screen, Nav, ViewModel> {

    /**
     * Success dialog with one finish button that runs onFinish; setOnCancelListener(null, false)
     * gives it no cancel listener and a false flag.
     */
    private void buildPairFinishedDialog(final DialogInterface.OnClickListener onFinish) {
        final RemyDialogBuilder dialogBuilder = DialogBuilder.create(this, getLifecycleSubject());
        showDialog(dialogBuilder
            .showSuccess()
            .setTitle(getString(R.string.title_congratulations_caps))
            .setMessage(getString(R.string.description_pair_process_finish))
            .setOnCancelListener(null, false)
            .setTopButton(getString(R.string.finish), onFinish)
            .build());
    }

    public void setPositiveButtonListener(final DialogInterface.OnClickListener onFinish) {
        // Builds and shows the pairing-finished dialog on the UI thread, with onFinish wired to
        // its button.
        runOnUiThread(() -> buildPairFinishedDialog(onFinish));
    }

    public void resetDialog() {
        // Shows the connecting dialog on the UI thread; its message comes from the subclass
        // through getPairingMessage.
        runOnUiThread(this::buildConnectingDialog);
    }

    public void setDismissListener(final DialogInterface.OnDismissListener listener) {
    }

    /** Closes the dialog on display; callable from any thread. */
    public void clearDialog() {
        runOnUiThread(this::dismissDialog);
    }

    public void showDialog() {
        // This no-argument overload shows no dialog, only a long toast with message_clubs_limit.
        Toaster.showMessage(R.string.message_clubs_limit, Toast.LENGTH_LONG);
    }

    public void showConfirmDialog(final DialogInterface.OnClickListener onCantSeeClick, final DialogInterface.OnCancelListener onCancel, final ObservableArrayList medallions,
        final MedallionActionHandler actionHandler) {
        // Builds the medallion pick list on the UI thread; one ObservableArrayList backs both the
        // adapter and the row-click lookup.
        runOnUiThread(() -> buildPairDialog(onCantSeeClick, onCancel, medallions, actionHandler));
    }

    /**
     * Loading dialog built with auto-dismiss off, no cancel listener and a false cancel flag.
     */
    private void buildConnectingDialog() {
        final RemyDialogBuilder dialogBuilder = DialogBuilder.create(this, getLifecycleSubject());
        showDialog(dialogBuilder
            .showLoadingDefault()
            .setTitle(getString(R.string.title_connecting))
            .setMessage(getPairingMessage())
            .setAutoDismiss(false)
            .setOnCancelListener(null, false)
            .build());
    }

    /**
     * Message text for the connecting dialog, supplied by each subclass.
     */
    public abstract String getPairingMessage();

    private void buildPairDialog(final DialogInterface.OnClickListener onCantSeeClick, final DialogInterface.OnCancelListener onCancel, final ObservableArrayList medallions,
                                 final MedallionActionHandler actionHandler) {
        final DialogBuilder dialogBuilder = createMedallionPairDialog(this, onCantSeeClick, onCancel, medallions, actionHandler);
        showDialog(dialogBuilder);
    }

    /**
     * Static, so any DataDroidActivity host can build the same dialog. It inflates its own content
     * view, fills list_view from medallions and returns the result of build() for the caller to
     * show.
     */
    public static DialogBuilder createMedallionPairDialog(final DataDroidActivity activity, final DialogInterface.OnClickListener onCantSeeClick,
                                                          final DialogInterface.OnCancelListener onCancel, final ObservableArrayList medallions, final MedallionActionHandler actionHandler) {
        final View content = LayoutInflater.from(activity).inflate(R.layout.remy_medallion_pair_progress, null);
        final MedallionListAdapter medallionListAdapter = new MedallionListAdapter(LayoutInflater.from(activity), medallions, actionHandler);
        ((ListView) content.findViewById(R.id.list_view)).setAdapter(medallionListAdapter);
        ((ListView) content.findViewById(R.id.list_view)).setOnItemClickListener((parent, view, position, id) -> onMedallionSelected(actionHandler, medallions,
            parent, view, position, id));
        // The bottom button goes through onCantSeeClick, which dismisses before calling back; the
        // cancel flag is true only when onCancel is non-null.
        return DialogBuilder.create(activity, activity.getLifecycleSubject())
            .setTitle(activity.getString(R.string.choose_medallion_caps))
            .setCustomView(content)
            .setBottomButton(activity.getString(R.string.button_cant_see_medallion),
                (dialog, which) -> onCantSeeClick(onCantSeeClick, dialog, which))
            .setOnCancelListener(onCancel, onCancel != null)
            .build();
    }

    /**
     * Calls AppUtils.dismissDialogInterface before the callback; with a null callback, only that
     * dismissal happens.
     */
    public static void onTryAgainClick(final DialogInterface.OnClickListener onTryAgain, final DialogInterface dialog, final int which) {
        AppUtils.dismissDialogInterface(dialog);
        if (onTryAgain != null) {
            onTryAgain.onClick(dialog, which);
        }
    }

    /**
     * Same order as onTryAgainClick: dismissal first, then the optional callback.
     */
    public static void onCantSeeClick(final DialogInterface.OnClickListener onCantSeeClick, final DialogInterface dialog, final int which) {
        AppUtils.dismissDialogInterface(dialog);
        if (onCantSeeClick != null) {
            onCantSeeClick.onClick(dialog, which);
        }
    }

    public static void onMedallionSelected(final MedallionActionHandler actionHandler, final ObservableArrayList medallions, final AdapterView parent, final View view,
                                           final int position, final long id) {
        // The clicked row position indexes medallions directly: row 2 passes medallions.get(2) to
        // the handler with true as the first argument. Each element must be an
        // AdvertisementMessage, or the cast throws.
        actionHandler.handle(true, (AdvertisementMessage) medallions.get(position));
    }

    /** Opens the QR code scanner; what it reads goes to the presenter's onQrCodeData in onActivityResult. */
    public void openQrCodeReader() {
        // Limits scanning to QR codes and uses QRCodeCaptureActivity as the scanner screen.
        new IntentIntegrator(this).setCaptureActivity(QRCodeCaptureActivity.class).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's, so those
        // results fall through to the superclass.
        final IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled scan has no text and reaches the presenter as null.
        getViewModel().onQrCodeData(scan.getContents() == null ? null : scan.getContents().getBytes());
    }

    public void setButtonListeners(final DialogInterface.OnClickListener tryAgain, final DialogInterface.OnCancelListener onCancel) {
        // Shows the update-failed dialog on the UI thread; tryAgain runs through onTryAgainClick
        // after the dialog is dismissed.
        runOnUiThread(() -> buildUpdateFailedDialog(tryAgain, onCancel));
    }

    /**
     * Failure dialog with auto-dismiss on; the cancel flag follows whether onCancel was given.
     */
    private void buildUpdateFailedDialog(final DialogInterface.OnClickListener tryAgain, final DialogInterface.OnCancelListener onCancel) {
        final RemyDialogBuilder dialogBuilder = DialogBuilder.create(this, getLifecycleSubject());
        showDialog(dialogBuilder
            .showFailure()
            .setMessage(getString(R.string.message_medallion_was_not_updated))
            .setTopButton(getString(R.string.button_try_again), (dialog, which) -> onTryAgainClick(tryAgain, dialog, which))
            .setAutoDismiss(true)
            .setOnCancelListener(onCancel, onCancel != null)
            .build());
    }
}
