/*
 * Acts as the settings screen and navigator for a MedallionSettingsPresenter: createViewModel
 * builds the presenter from the launch Intent's extras, onCreate starts it, and from then on the
 * presenter drives the screen by calling the SettingsView methods here. Most of those methods move
 * onto the UI thread with runOnUiThread and show dialogs through showDialog and dismissDialog,
 * often wrapping the presenter's listeners. Results from other activities come back through
 * onActivityResult by request code: 1001 from the three setup screens, 1002 from Bluetooth
 * discovery and 1003 from the system prompt to turn Bluetooth on. Each result is fed either to the
 * presenter's manageDevice or to the pending Bluetooth emitter. The progressDialog field, the
 * main-thread handler and bluetoothEnableResult are the state these methods share.
 */
package org.melriria.game.ui.remy.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;

import java.util.List;

import io.reactivex.Observable;

import org.melriria.game.R;
import org.melriria.game.ui.DeviceFileList;
import org.melriria.game.ui.UnsignedRoundList;
import org.melriria.game.ui.WebActivity;
import org.melriria.game.ui.base.ActionBarScreenHistoryActivity;
import org.melriria.game.ui.base.setup.BaseSetupActivity;
import org.melriria.game.ui.live2.setup.LiveTwoSetupActivity;
import org.melriria.game.ui.remy.setup.kzn.KZNSetupActivity;
import org.melriria.game.ui.remy.setup.pro.ProSetupActivity;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

import unnamed.BluetoothController;
import unnamed.BluetoothDiscoveryFragment;
import unnamed.ClubLoadEmitter;
import unnamed.FirmwareUpdateAction;
import unnamed.Clock;
import unnamed.DeviceRoundSetup;
import unnamed.TagUtils;
import unnamed.ErrorDialogResult;
import unnamed.MedallionSettingsPresenter;
import unnamed.RoundUploadTask;
import unnamed.TagRecord;
import unnamed.BaseDevice;
import unnamed.ListPagerAdapter;
import unnamed.MedallionActionHandler;
import unnamed.MedallionType;
import unnamed.DialogBuilder;
import unnamed.BluetoothDeviceInfo;
import unnamed.ClubNameFormatter;
import unnamed.RemoteUpdateDialogs;
import unnamed.SetupRunner;
import unnamed.RemyDialogBuilder;
import unnamed.Toaster;
import unnamed.Logger4;
import unnamed.SetupCallbackAdapter;
import unnamed.ClubSelection;
import unnamed.AppUtils;
import unnamed.SettingsView;
import unnamed.PageIndex;
import unnamed.SelectionListener;
import unnamed.ActivityHelper;
import unnamed.SupportUrlProvider;
import unnamed.RemyDialogHelper;
import unnamed.LifecycleController;
import unnamed.MenuHelper;
import unnamed.SettingsScreen;
import unnamed.ErrorInfo;
import unnamed.MedallionDevice;
import unnamed.ListPagerAdapterAlt;
import unnamed.ActionRepository;

/**
 * Implements SettingsView itself, and createNavigator returns this, so the presenter's view and
 * navigator are the same object.
 */
public class DeviceSettingsActivity extends ActionBarScreenHistoryActivity<SettingsScreen, SettingsView, MedallionSettingsPresenter> implements SettingsView {
    /**
     * Log tag used by onActivityResult.
     */
    public static final String TAG = AppUtils.getClassName(DeviceSettingsActivity.class);
    /**
     * Bound to the main looper so the delayed auto-close tasks posted by the success dialogs run
     * on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The answer to the pending request to turn Bluetooth on; null when none is pending. */
    public ClubLoadEmitter bluetoothEnableResult;

    @NonNull
    public static Intent createIntent(@NonNull Context context, @Nullable BluetoothDevice medallion, boolean choiceDevice, boolean disableFirmwareUpdate, boolean disableManaging) {
        return new Intent(context, DeviceSettingsActivity.class).putExtra("medallion_device", medallion).putExtra("choice_device", choiceDevice).putExtra("disable_firmware_update", disableFirmwareUpdate).putExtra("disable_managing", disableManaging);
    }

    private void showBtNotPresentDialog(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        // Skipped while the activity is finishing, as are the other guarded dialogs, so nothing is
        // shown on an activity that is closing.
        if (!isFinishing()) {
            showDialog(DialogBuilder.create(this, getLifecycleSubject()).showFailure().setMessage(getString(R.string.title_bt_not_present)).setTitle(getString(R.string.message_bt_not_present)).setAutoDismiss(true).setOnCancelListener(null, true).setOnDismissListener(onDismissListener).build());
        }
    }

    private void showBtLeNotPresentDialog(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        if (!isFinishing()) {
            showDialog(DialogBuilder.create(this, getLifecycleSubject()).showFailure().setMessage(getString(R.string.title_bt_le_not_present)).setTitle(getString(R.string.message_bt_le_not_present)).setAutoDismiss(true).setOnCancelListener(null, true).setOnDismissListener(onDismissListener).build());
        }
    }

    private void showNetworkErrorDialog() {
        showDialog(RemyDialogHelper.createNetworkErrorDialog(this));
    }

    private void showErrorDialog(DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        if (!isFinishing()) {
            showDialog(RemyDialogHelper.createCannotConnectDialog(this, onClickListener, onClickListener2, null));
        }
    }

    /**
     * Shows a loading dialog with auto-dismiss off and the cancel flag false; hideProgress is what
     * removes it, through dismissDialog.
     */
    private void showSyncDoneDialog() {
        if (!isFinishing()) {
            showDialog(DialogBuilder.create(this, getLifecycleSubject()).showLoadingDefault().setAutoDismiss(false).setOnCancelListener(null, false).build());
        }
    }

    private void showExpressSetupDialog(@NonNull DialogInterface.OnClickListener onClickListener, @NonNull DialogInterface.OnClickListener onClickListener2, @Nullable DialogInterface.OnCancelListener onCancelListener) {
        // The first listener is on the bottom (express) button and the second on the middle (full
        // setup) button; cancelling calls onCancelListener if one is given.
        showDialog(DialogBuilder.create(this, getLifecycleSubject()).setMessage(getString(R.string.title_express_setup)).setTitle(getString(R.string.description_express_setup)).setBottomButton(getString(R.string.title_express_setup), onClickListener).setMiddleButton(getString(R.string.button_full_setup), onClickListener2).setOnCancelListener(onCancelListener, false).setAutoDismiss(true).build());
    }

    private void showSetupDialogWithCancel(@NonNull DialogInterface.OnClickListener onClickListener, @Nullable DialogInterface.OnCancelListener onCancelListener, @NonNull ObservableArrayList state, @NonNull MedallionActionHandler actionHandler) {
        showDialog(BaseSetupActivity.createMedallionPairDialog(this, onClickListener, onCancelListener, state, actionHandler));
    }

    private void showSetupDialog(@NonNull TagRecord tagRecord, @Nullable Clock clock, @NonNull DialogInterface.OnClickListener onClickListener, @Nullable DialogInterface.OnClickListener onClickListener2, @Nullable DialogInterface.OnClickListener onClickListener3) {
        // The previous dialog is closed first, so the tag info dialog takes its place.
        dismissDialog();
        showDialog(RemyDialogHelper.createTagInfoDialog(this, tagRecord, clock, onClickListener, onClickListener2, onClickListener3));
    }

    private void showUpdateFailedDialog(@Nullable DialogInterface.OnClickListener onClickListener) {
        showDialog(DialogBuilder.create(this, getLifecycleSubject()).showFailure().setMessage(getString(R.string.title_fails_caps)).setTitle(getString(R.string.description_problems_with_updating)).setAutoDismiss(true).setOnCancelListener(null, true).setBottomButton(getString(R.string.button_try_again), onClickListener).build());
    }

    private void showFirmwareDialog(@Nullable DialogInterface.OnClickListener onClickListener) {
        // Reached through showNotConnectedDialog; the tutorial dialog is built for the presenter's
        // medallion as it is at call time.
        showDialog(RemyDialogHelper.createTutorialDialog(getViewModel().getMedallion(), this, onClickListener));
    }

    private void showRemoteUpdateDialog(@NonNull DialogInterface.OnClickListener onClickListener) {
        showDialog(RemoteUpdateDialogs.createRemoteUpdateDialog(this, onClickListener));
    }

    private void showPagerDialog(final DialogInterface.OnClickListener onClickListener) {
        // pageIndex mirrors the pager page for the dialog buttons: 1 while the pager is on page 0
        // and -1 on any other page.
        final PageIndex pageIndex = new PageIndex();
        final ArrowedViewPager arrowedViewPager = new ArrowedViewPager(this);
        // KZN medallions get the alternate page set; every other medallion gets the default one.
        arrowedViewPager.setAdapter(TagUtils.isKznTag(getViewModel().getMedallion()) ? new ListPagerAdapterAlt.Adapter() : new ListPagerAdapter.Adapter());
        // PageChangeCallback keeps pageIndex updated whenever the pager's page observer changes.
        arrowedViewPager.getPageObserver().addOnPropertyChangedCallback(new PageChangeCallback(this, pageIndex));
        // Seeds the value before any page change occurs, for example a new pager reporting page 0
        // gives 1.
        pageIndex.set(arrowedViewPager.getPageObserver().get() == 0 ? 1 : -1);
        showDialog(DialogBuilder.create(this, getLifecycleSubject()).setTheme(RemyDialogBuilder.DialogTheme.BLACK).setCustomView(arrowedViewPager).setOnCancelListener(null, true).setTopButton(getString(R.string.button_next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The top button moves the pager to page 1, after which PageChangeCallback sets
                // pageIndex to -1.
                arrowedViewPager.moveToPage(1, true);
            }
        }).setBottomButton(getString(R.string.button_next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closes the pager dialog before handing control to the caller's listener, which
                // receives the same dialog interface and button index.
                AppUtils.dismissDialogInterface(dialogInterface);
                onClickListener.onClick(dialogInterface, i);
            }
        }).setObservableButtons(pageIndex, false).build());
    }

    private void showUploadRoundDialog(@Nullable DialogInterface.OnClickListener onClickListener) {
        // The Upload button runs onClickListener; Cancel has no listener of its own.
        showDialog(DialogBuilder.create(this, getLifecycleSubject()).setMessage(getString(R.string.title_upload_round_caps)).setTitle(getString(R.string.description_confirm_upload_round)).setBottomButton(getString(R.string.dialog_button_upload), onClickListener).setMiddleButton(getString(R.string.button_cancel), null).setAutoDismiss(true).setOnCancelListener(null, true).build());
    }

    private void showUploadSuccessDialog(@Nullable final DialogInterface.OnDismissListener onDismissListener) {
        // The wrapper null-checks onDismissListener, so callers may pass null.
        showDialog(DialogBuilder.create(this, getLifecycleSubject()).showSuccess().setTitle(getString(R.string.description_upload_round_successfully)).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialogInterface);
                }
            }
        }).setOnCancelListener(null, true).setAutoDismiss(true).build());
        // Captures the dialog held in progressDialog right after showDialog, so the delayed task
        // can tell whether it is still the current one.
        final DialogInterface dialogInterface = progressDialog;
        // After 3000 ms the dialog is closed only if the activity is resumed and progressDialog
        // still holds that same dialog; if another dialog has taken its place, or the activity is
        // not resumed, nothing is dismissed.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceSettingsActivity.this.isActivityResumed() && dialogInterface == progressDialog) {
                    DeviceSettingsActivity.this.dismissDialog();
                }
            }
        }, 3000);
    }

    private void showUnboundDialog(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        showDialog(DialogBuilder.create(this, getLifecycleSubject()).showFailure().setMessage(getString(R.string.title_paired_medallion_not_bonded)).setTitle(new ClubNameFormatter(getApplicationContext(), getString(R.string.message_medallion_will_be_cleared)).emphasize().format()).setOnDismissListener(onDismissListener).setOnCancelListener(null, true).build());
    }

    private void showUnpairedDialog(@Nullable final DialogInterface.OnClickListener onClickListener) {
        // On dismissal the click listener is called with button index 0, as no button was pressed;
        // the same guarded 3000 ms auto-close as the upload success dialog follows.
        showDialog(DialogBuilder.create(this, getLifecycleSubject()).showSuccess().setTitle(getUnpairedMessage()).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onClickListener != null) {
                    onClickListener.onClick(dialogInterface, 0);
                }
            }
        }).setOnCancelListener(null, true).build());
        final DialogInterface dialogInterface = progressDialog;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceSettingsActivity.this.isActivityResumed() && dialogInterface == progressDialog) {
                    DeviceSettingsActivity.this.dismissDialog();
                }
            }
        }, 3000);
    }

    private void showReplacedDialog(@Nullable final DialogInterface.OnClickListener onClickListener) {
        // Same pattern as showUnpairedDialog, titled with the replaced message instead.
        showDialog(DialogBuilder.create(this, getLifecycleSubject()).showSuccess().setTitle(getReplacedMessage()).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onClickListener != null) {
                    onClickListener.onClick(dialogInterface, 0);
                }
            }
        }).setOnCancelListener(null, true).build());
        final DialogInterface dialogInterface = progressDialog;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceSettingsActivity.this.isActivityResumed() && dialogInterface == progressDialog) {
                    DeviceSettingsActivity.this.dismissDialog();
                }
            }
        }, 3000);
    }

    private void showUnpairOrReplaceDialog(DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        // Uses a custom layout with its own unpair and replace buttons rather than builder
        // buttons; each button forwards to one of the two listeners.
        View inflate = LayoutInflater.from(this).inflate(R.layout.remy_medallion_unpair_or_replace_layout, null);
        inflate.findViewById(R.id.do_unpair_button).setOnClickListener(view -> onUnpairClick(onClickListener, view));
        inflate.findViewById(R.id.do_replace_button).setOnClickListener(view -> onReplaceClick(onClickListener2, view));
        showDialog(DialogBuilder.create(this, getLifecycleSubject()).setMessage(getString(R.string.title_unpair_device_caps)).setOnCancelListener(null, true).setTitle(new ClubNameFormatter(this, getString(R.string.description_unpair_medallion)).format()).setCustomView(inflate).build());
    }

    private void onUnpairClick(DialogInterface.OnClickListener onClickListener, View view) {
        // Passes progressDialog as the dialog interface and 0 as the button index; the listener
        // must be non-null here.
        onClickListener.onClick(progressDialog, 0);
    }

    private void onReplaceClick(DialogInterface.OnClickListener onClickListener, View view) {
        onClickListener.onClick(progressDialog, 0);
    }

    @Override
    public void showResetDoneDialog(@Nullable DialogInterface.OnClickListener onClickListener) {
        // runOnUiThread runs the work at once when already on the UI thread and posts it there
        // otherwise, so this and the similar SettingsView methods below can be called from any
        // thread.
        runOnUiThread(() -> showUnpairedDialog(onClickListener));
    }

    @Override
    public void showMedallionReplacedDialog(@Nullable DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(() -> showReplacedDialog(onClickListener));
    }

    private void showSyncingDialog(DialogInterface.OnCancelListener onCancelListener) {
        if (!isFinishing()) {
            showDialog(DialogBuilder.create(this, getLifecycleSubject()).showLoadingDefault().setMessage(null).setTitle(getString(R.string.message_syncing_with_medallion)).setAutoDismiss(true).setOnCancelListener(onCancelListener, true).build());
        }
    }

    public final String getUnpairedMessage() {
        // KZN and LIVE2 get their own unpair message; PRO and any other or null type get the
        // generic one.
        MedallionType medallionType = getViewModel().getMedallionType();
        if (medallionType == MedallionType.PRO) {
            return getString(R.string.message_medallion_was_unpaired);
        }
        if (medallionType == MedallionType.KZN) {
            return getString(R.string.message_kzn_medallion_was_unpaired);
        }
        if (medallionType == MedallionType.LIVE2) {
            return getString(R.string.message_live_medallion_was_unpaired);
        }
        return getString(R.string.message_medallion_was_unpaired);
    }

    @Override
    public void openSupportCenter() {
        startActivity(WebActivity.newIntent(this, SupportUrlProvider.INSTANCE.getSupportUrl(this), getString(R.string.support_center)));
    }

    public final String getReplacedMessage() {
        // Same mapping as getUnpairedMessage, using the replaced messages.
        MedallionType medallionType = getViewModel().getMedallionType();
        if (medallionType == MedallionType.PRO) {
            return getString(R.string.message_medallion_was_replaced);
        }
        if (medallionType == MedallionType.KZN) {
            return getString(R.string.message_kzn_medallion_was_replaced);
        }
        if (medallionType == MedallionType.LIVE2) {
            return getString(R.string.message_live_medallion_was_replaced);
        }
        return getString(R.string.message_medallion_was_replaced);
    }

    private void openUnsignedRoundList() {
        // Closes any open dialog before opening the unsigned round list.
        dismissDialog();
        startActivity(new Intent(this, UnsignedRoundList.class));
    }

    @Override
    public void openKznSetup() {
        // All three setup screens use request code 1001, so onActivityResult handles their results
        // the same way.
        startActivityForResult(KZNSetupActivity.createIntent(this), 1001);
    }

    @Override
    public void openProSetup() {
        startActivityForResult(ProSetupActivity.createIntent(this), 1001);
    }

    @Override
    public void openLiveTwoSetup() {
        startActivityForResult(new Intent(this, LiveTwoSetupActivity.class), 1001);
    }

    public void noDevice(View view) {
        // Click handler; only the no-device text view counts, and it ends the activity with
        // RESULT_OK and a no_device flag of true.
        if (view.getId() == R.id.txt_remy_settings_no_device) {
            setResult(RESULT_OK, new Intent().putExtra("no_device", true));
            finish();
        }
    }

    @Override
    public void showClubChooser(@NonNull TagRecord tagRecord, @NonNull DeviceRoundSetup setupCallbacks) {
        // SetupRunner gets the adapter as its UI bridge: each dialog it asks for replaces the
        // current one, and getMedallion casts the presenter's medallion, so that medallion must be
        // a MedallionDevice here or the cast throws ClassCastException.
        new SetupRunner(new SetupCallbackAdapter(this) {
            @Override
            public void onShowDialog(@NonNull DialogBuilder dialogBuilder) {
                DeviceSettingsActivity.this.dismissDialog();
                DeviceSettingsActivity.this.showDialog(dialogBuilder);
            }

            @Override
            public void onDismissDialog() {
                DeviceSettingsActivity.this.dismissDialog();
            }

            @NonNull
            @Override
            public MedallionDevice getMedallion() {
                return (MedallionDevice) DeviceSettingsActivity.this.getViewModel().getMedallion();
            }
        }, tagRecord, setupCallbacks);
    }

    @Override
    public void showTagPairing(List firstList, @NonNull ClubSelection club, List secondList, @NonNull MedallionDevice medallionDevice, @NonNull DeviceRoundSetup deviceRoundSetup) {
        // RoundUploadTask gets a RemoteUpdateDialogs subclass with the same dismiss-then-show
        // dialog handling; the two lists, device and setup are passed in that order, with club
        // last.
        new RoundUploadTask(new RemoteUpdateDialogs(this) {
            @Override
            public void onShowDialog(@NonNull DialogBuilder dialogBuilder) {
                DeviceSettingsActivity.this.dismissDialog();
                DeviceSettingsActivity.this.showDialog(dialogBuilder);
            }

            @Override
            public void onDismissDialog() {
                DeviceSettingsActivity.this.dismissDialog();
            }
        }, firstList, secondList, medallionDevice, deviceRoundSetup, club);
    }

    @NonNull
    @Override
    public SettingsView createNavigator() {
        return this;
    }

    @Override
    public void showMedallionNotConnected() {
        // A toast rather than a dialog, so any open dialog stays in place.
        Toaster.showMessageText(getString(R.string.message_medallion_not_connected), Toast.LENGTH_LONG);
    }

    @Override
    public void showLoadError() {
        String string = getString(R.string.message_cannot_get_club_info_from_cloud);
        Toaster.showMessageText(string, Toast.LENGTH_LONG);
    }

    @Override
    public void showRoundsUploadedDialog(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        runOnUiThread(() -> showUploadSuccessDialog(onDismissListener));
    }

    @Override
    public void showUploadOfflineRoundsDialog(@Nullable DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(() -> showUploadRoundDialog(onClickListener));
    }

    @Override
    public void showUploadComplete() {
        runOnUiThread(() -> openUnsignedRoundList());
    }

    @Override
    public void showUnpairDialog(@Nullable DialogInterface.OnClickListener onClickListener, @Nullable DialogInterface.OnClickListener onClickListener2) {
        runOnUiThread(() -> showUnpairOrReplaceDialog(onClickListener, onClickListener2));
    }

    @Override
    public void showProgress() {
        runOnUiThread(() -> showSyncDoneDialog());
    }

    @Override
    public void showWalleSetup(BluetoothDeviceInfo medallion) {
        // Marks the launch Intent with isServer true before the discovery dialog opens; request
        // code 1002 matches the branch in onActivityResult that reads the chosen device's address.
        getIntent().putExtra("isServer", true);
        BluetoothDiscoveryFragment.newInstance(1002).show(getSupportFragmentManager(), "bluetooth_dialog");
    }

    @Override
    public void showMedallionPermissionDialog(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        runOnUiThread(() -> showBtLeNotPresentDialog(onDismissListener));
    }

    @Override
    public void showPermissionDialog(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        runOnUiThread(() -> showBtNotPresentDialog(onDismissListener));
    }

    @Override
    public void showNetworkError() {
        runOnUiThread(() -> showNetworkErrorDialog());
    }

    @Override
    public void showRetryDialog(@NonNull DialogInterface.OnClickListener onClickListener, @Nullable DialogInterface.OnClickListener onClickListener2) {
        runOnUiThread(() -> showErrorDialog(onClickListener, onClickListener2));
    }

    @Override
    public void showUploadFailedDialog(@Nullable DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(() -> showUpdateFailedDialog(onClickListener));
    }

    @Override
    public void showTagDialog(@NonNull TagRecord tagRecord, @Nullable Clock clock, @NonNull DialogInterface.OnClickListener onClickListener, @Nullable DialogInterface.OnClickListener onClickListener2, @Nullable DialogInterface.OnClickListener onClickListener3) {
        runOnUiThread(() -> showSetupDialog(tagRecord, clock, onClickListener, onClickListener2, onClickListener3));
    }

    @Override
    public void showSetupTypeDialog(@NonNull DialogInterface.OnClickListener onClickListener, @NonNull DialogInterface.OnClickListener onClickListener2, @Nullable DialogInterface.OnCancelListener onCancelListener) {
        runOnUiThread(() -> showExpressSetupDialog(onClickListener, onClickListener2, onCancelListener));
    }

    @Override
    public void showTagPairedDialog(@NonNull DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(() -> showRemoteUpdateDialog(onClickListener));
    }

    @Override
    public void showDeviceChooser(@NonNull DialogInterface.OnClickListener onClickListener, @Nullable DialogInterface.OnCancelListener onCancelListener, @NonNull ObservableArrayList state, @NonNull MedallionActionHandler actionHandler) {
        runOnUiThread(() -> showSetupDialogWithCancel(onClickListener, onCancelListener, state, actionHandler));
    }

    @Override
    public void showMedallionRemovedDialog(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        runOnUiThread(() -> showUnboundDialog(onDismissListener));
    }

    @Override
    public void showSyncInProgressDialog(DialogInterface.OnCancelListener onCancelListener) {
        runOnUiThread(() -> showSyncingDialog(onCancelListener));
    }

    @Override
    public void showNotConnectedDialog(@Nullable DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(() -> showFirmwareDialog(onClickListener));
    }

    @Override
    public void showPairTagDialog(@NonNull DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(() -> showPagerDialog(onClickListener));
    }

    @Override
    public void showTagFirmwareUpdate(@NonNull TagRecord tagRecord, @NonNull Clock clock, ClubSelection clubSelection, boolean flag, SelectionListener selectionListener) {
        // LifecycleController gets an ActivityHelper whose onReady dismisses the current dialog;
        // flag is passed last, after selectionListener.
        new LifecycleController(new ActivityHelper(this) {
            @Override
            public void onReady() {
                DeviceSettingsActivity.this.dismissDialog();
            }
        }, tagRecord, clock, clubSelection, selectionListener, flag);
    }

    @Override
    public ErrorDialogResult showToast(@NonNull String message, @NonNull ErrorInfo errorInfo, boolean flag) {
        Toaster.showMessageText(message, Toast.LENGTH_LONG);
        return null;
    }

    @Override
    public void onScreenChanged(SettingsScreen settingsScreen, Bundle bundle) {
        super.onScreenChanged(settingsScreen, bundle);
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the menu appears or
        // disappears as the first history screen changes.
        invalidateOptionsMenu();
    }

    @Override
    public void refresh() {
        // Refreshing shows the top screen again (ScreenHistoryActivity.dismiss).
        dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The presenter is started only after the base onCreate has run.
        getViewModel().start();
    }

    @Override
    public MedallionSettingsPresenter createViewModel(@Nullable Bundle bundle) {
        // Extras are those set by createIntent; missing flags default to false and a missing
        // medallion yields null, and the bundle is handed to the presenter as well.
        BluetoothDevice medallion = (BluetoothDevice) getIntent().getParcelableExtra("medallion_device");
        boolean disableFirmwareUpdate = getIntent().getBooleanExtra("disable_firmware_update", false);
        boolean disableManaging = getIntent().getBooleanExtra("disable_managing", false);
        return new MedallionSettingsPresenter(bundle, medallion, getIntent().getBooleanExtra("choice_device", false), disableFirmwareUpdate, disableManaging);
    }

    private void tintMenuIcons(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate() gives each icon its own drawable state, so the white color filter does
                // not spread to other uses of the same drawable resource.
                icon.mutate();
                icon.setColorFilter(getResources().getColor(R.color.cgWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean shown = false;
        // The menu is only shown on the device choice screen
        if (getItems() == null || getItems().size() == 0 || getItems().get(0) != SettingsScreen.CHOICE_DEVICE) {
            return shown;
        }
        // When MenuHelper builds the menu the base menu is skipped; otherwise the base result
        // decides the return value, and icons are tinted in both cases.
        if (MenuHelper.createMenu(menu)) {
            tintMenuIcons(menu);
            return true;
        }
        if (super.onCreateOptionsMenu(menu)) {
            shown = true;
        }
        tintMenuIcons(menu);
        return shown;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // MenuHelper gets the first claim on the item; only items it does not handle reach the
        // base class.
        if (MenuHelper.handleItem(menuItem, this) || super.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger4.log(TAG, "onActivityResult()  requestCode = " + requestCode + "  resultCode = " + resultCode + "  data = " + intent);
        // Code 1003 answers requestBluetoothEnabled: the pending emitter receives true only for
        // RESULT_OK, is completed, and is cleared so a later request starts a fresh prompt.
        if (requestCode == 1003) {
            if (bluetoothEnableResult != null) {
                bluetoothEnableResult.emit(resultCode == RESULT_OK);
                bluetoothEnableResult.onComplete();
                bluetoothEnableResult = null;
            }
            return;
        }
        if (requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // A successful setup returns the device in medallion_device; its address is looked up
            // in ActionRepository as a MedallionDevice and handed to the presenter, so on
            // RESULT_OK the intent and that extra must be present or this throws a
            // NullPointerException.
            MedallionDevice medallionDevice = ActionRepository.find(((BluetoothDevice) intent.getParcelableExtra("medallion_device")).getAddress(), MedallionDevice.class);
            getViewModel().manageDevice(medallionDevice);
        } else if (requestCode != 1002) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode != RESULT_OK || intent == null) {
            return;
        } else {
            getViewModel().manageDevice(BluetoothDeviceInfo.fromAddress(((BluetoothDevice) intent.getParcelableExtra("device")).getAddress()));
        }
    }

    @Override
    public void showDeviceSettings(BaseDevice device) {
        // Medallions stay in this activity by switching to the medallion settings screen with
        // history; any other device type opens the file list instead.
        if (device instanceof MedallionDevice) {
            goToScreen(SettingsScreen.MEDALLION_SETTINGS, null, true);
        } else {
            startActivity(new Intent(this, DeviceFileList.class));
        }
    }

    @Override
    public void hideProgress() {
        // The method reference makes dismissDialog run on the UI thread.
        runOnUiThread(this::dismissDialog);
    }

    @Override
    public void showScreen(SettingsScreen screen, Bundle params, boolean withHistory) {
        runOnUiThread(() -> goToScreen(screen, params, withHistory));
    }

    /** Asks to turn Bluetooth on (request code 1003); emits true once it is on, false if refused. */
    @Override
    public Observable requestBluetoothEnabled() {
        // Example: with Bluetooth off, two calls before the user answers; the first creates the
        // emitter and launches the prompt, the second gets the same emitter, and both see the
        // single value sent when onActivityResult handles 1003.
        if (BluetoothController.getInstance().isEnabled()) {
            return Observable.just(true);
        }
        if (bluetoothEnableResult == null) {
            bluetoothEnableResult = ClubLoadEmitter.create();
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1003);
        }
        return bluetoothEnableResult;
    }

    /** The medallion's firmware update: asked first, then checked and installed by FirmwareUpdateAction. */
    @Override
    public void openDfuScreen() {
        runOnUiThread(() -> showDialog(RemoteUpdateDialogs.create(this, (dialog, which) -> startFirmwareUpdate())));
    }

    private void startFirmwareUpdate() {
        BaseDevice medallion = getViewModel().getMedallion();
        // With no medallion, confirming does nothing; otherwise the update targets the medallion's
        // Bluetooth address.
        if (medallion != null) {
            new FirmwareUpdateAction(medallion.getDevice().getAddress()).submit();
        }
    }

    @Override
    public void finishWithResult(boolean success, Bundle bundle) {
        // -1 and 0 are RESULT_OK and RESULT_CANCELED; the bundle's contents replace the result
        // Intent's extras.
        setResult(success ? -1 : 0, new Intent().replaceExtras(bundle));
        finish();
    }
}
