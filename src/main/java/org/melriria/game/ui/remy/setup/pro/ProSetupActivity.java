/*
 * Hosts a multi-step pairing and setup flow driven by a PairClubPresenter, which decides steps,
 * footer buttons and dialogs while this activity renders them and sends user actions back. Each
 * screen change arrives through onScreenChanged, which maps the step to a progress index and an
 * indicator layout and then asks the presenter to refresh the buttons. Asynchronous answers go
 * back to the presenter as Observables: the camera permission request and the club sub-screen each
 * park a ClubLoadEmitter in a field, which the matching Android result callback completes and
 * clears. Dialog requests are posted with runOnUiThread, and two success dialogs close themselves
 * after 4000 ms through uiHandler.
 */
package org.melriria.game.ui.remy.setup.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.ui.WebActivity;
import org.melriria.game.ui.base.setup.BaseSetupActivity;
import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;
import org.melriria.game.ui.widget.StepIndicator;
import org.melriria.game.views.FontTextView;

import unnamed.ClubLoadEmitter;
import unnamed.ClubSelection;
import unnamed.DeviceRoundSetup;
import unnamed.DialogBuilder;
import unnamed.EquipmentItem;
import unnamed.MedallionDevice;
import unnamed.MenuHelper;
import io.reactivex.Observable;
import unnamed.PairClubPresenter;
import unnamed.PairingView;
import unnamed.PermissionRequester;
import unnamed.ProMedallionDevice;
import unnamed.ProSetupBinding;
import unnamed.RemoteUpdateDialogs;
import unnamed.RoundUploadTask;
import unnamed.DialogView;
import unnamed.RemyDialogBuilder;
import unnamed.SupportUrlProvider;
import unnamed.Toaster;
import unnamed.TypeProvider;

public class ProSetupActivity extends BaseSetupActivity<ProSetupStep, PairingView, PairClubPresenter> implements PairingView {

  /**
   * Request codes that route permission and activity results; only the pair code is sent from
   * here, but both club codes are handled the same way in onActivityResult.
   */
  private static final int REQUEST_CODE_ALL = 1001;
  private static final int REQUEST_CODE_PAIR_REMY_SETUP_CLUB = 3;
  private static final int REQUEST_CODE_EDIT_REMY_SETUP_CLUB = 4;

  public ProSetupBinding binding;
  /**
   * Last progress index given to the indicator; steps that onScreenChanged does not map keep the
   * previous value.
   */
  public int currentProgressStep = 0;
  /**
   * Bound to the main looper so the delayed auto-dismiss tasks run on the UI thread.
   */
  public final Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * Pending club sub-screen result, non-null only between createDialogView and the matching
   * onActivityResult.
   */
  public ClubLoadEmitter clubDialogResult;
  /**
   * Pending camera permission answer, non-null only while a request is in flight, so repeated
   * getPresenter calls share one emitter.
   */
  public ClubLoadEmitter cameraPermissionResult;

  @Override
  public PairingView createNavigator() {
    return this;
  }

  @Override
  public PairClubPresenter createViewModel(@Nullable Bundle reInitData) {
    // reInitData is handed to the presenter unchanged, along with the application preferences.
    return new PairClubPresenter(this, reInitData, MelriRiaApplication.getPreferences());
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, ProSetupActivity.class);
  }

  public final void postStepIndicatorState(final ProSetupStep.IndicatorState indicatorState) {
    // runOnUiThread runs at once when already on the UI thread and posts otherwise, so callers on
    // any thread may use this.
    runOnUiThread(() -> renderStepIndicator(indicatorState));
  }

  private void renderStepIndicator(final ProSetupStep.IndicatorState indicatorState) {
    switch (indicatorState) {
      // NONE and STANDARD only hide the indicator and leave the smart-mode views as they were.
      case NONE:
        if (getSupportActionBar() != null) {
          getSupportActionBar().hide();
        }
        binding.stepIndicator.setVisibility(View.GONE);
        break;
      case STANDARD:
        if (getSupportActionBar() != null) {
          getSupportActionBar().show();
        }
        binding.stepIndicator.setVisibility(View.GONE);
        break;
      case STANDARD_WITH_PROGRESS:
        if (getSupportActionBar() != null) {
          getSupportActionBar().show();
        }
        // The progress layout shows 4 steps and hides both smart-mode views; SMART shows 3 steps
        // with those views and no action bar.
        binding.stepIndicator.setVisibleStepsCount(4);
        binding.smartModeView.setVisibility(View.GONE);
        binding.smartModeDetailView.setVisibility(View.GONE);
        binding.stepIndicator.setVisibility(View.VISIBLE);
        binding.stepIndicator.invalidate();
        break;
      case SMART:
        binding.stepIndicator.setVisibleStepsCount(3);
        binding.smartModeView.setVisibility(View.VISIBLE);
        binding.smartModeDetailView.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
          getSupportActionBar().hide();
        }
        binding.stepIndicator.setVisibility(View.VISIBLE);
        binding.stepIndicator.invalidate();
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ViewGroup container = (ViewGroup) findViewById(R.id.under_toolbar);
    binding = ProSetupBinding.inflate(LayoutInflater.from(this), container, true);
    binding.stepIndicator.setUseDarken(true);
    binding.stepIndicator.setProgressDoneColor(R.color.remy_step_indicator_done);
    binding.stepIndicator.setProgressWaitColor(R.color.remy_step_indicator_wait);

    // Builds one indicator step per label in the string array, so the array length sets the step
    // count.
    List<StepIndicator.Step> steps = new ArrayList<>();
    String[] stepLabels = getResources().getStringArray(R.array.pro_setup_flow_steps);
    for (String label : stepLabels) {
      StepIndicator.Builder builder = new StepIndicator.Builder(getApplicationContext());
      builder.setTitle(label);
      builder.setTypeface(FontTextView.FontType.POPPINS_BOLD);
      builder.setFillColor(R.color.american_red);
      steps.add(builder.build());
    }
    binding.stepIndicator.setSteps(steps);

    // binding is assigned before start(), so any view callback the presenter triggers finds the
    // views ready.
    getViewModel().start();

    binding.backButton.setOnClickListener(this::onBackButtonClicked);
    // Both the text button and the info button go to onBackOrSkip; only the back button uses
    // onBackRequested.
    binding.actionTextButton.setOnClickListener(this::onLaterClicked);
    binding.infoButton.setOnClickListener(this::onSkipClicked);
  }

  private void onBackButtonClicked(View view) {
    getViewModel().onBackRequested();
  }

  private void onLaterClicked(View view) {
    getViewModel().onBackOrSkip();
  }

  private void onSkipClicked(View view) {
    getViewModel().onBackOrSkip();
  }

  @Override
  public void setButtons(DialogView.BackChoice backChoice, DialogView.ButtonChoice buttonChoice) {
    switch (backChoice) {
      case BUTTON_BACK:
        binding.backButton.setVisibility(View.VISIBLE);
        break;
      case NONE:
        binding.backButton.setVisibility(View.GONE);
        break;
    }

    // The text button and the info button are never both visible; SKIP and LATER differ only in
    // the label.
    switch (buttonChoice) {
      case BUTTON_SKIP:
        binding.actionTextButton.setVisibility(View.VISIBLE);
        binding.infoButton.setVisibility(View.GONE);
        binding.actionTextButton.setText(R.string.button_skip);
        break;
      case BUTTON_LATER:
        binding.actionTextButton.setVisibility(View.VISIBLE);
        binding.infoButton.setVisibility(View.GONE);
        binding.actionTextButton.setText(R.string.button_later);
        break;
      case BUTTON_INFO:
        binding.actionTextButton.setVisibility(View.GONE);
        binding.infoButton.setVisibility(View.VISIBLE);
        binding.infoButton.setImageResource(R.drawable.help_button_grey);
        break;
      case NONE:
        binding.actionTextButton.setVisibility(View.GONE);
        binding.infoButton.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CODE_ALL: {
        // The pending result is gone if the activity was recreated while the request was shown
        if (cameraPermissionResult != null) {
          // Reports true only when the first grant result is granted; an empty array, as after a
          // cancelled request, reports false. Completing and then clearing the field lets a later
          // call start a new request.
          cameraPermissionResult.emit(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
          cameraPermissionResult.onComplete();
          cameraPermissionResult = null;
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public Observable getPresenter() {
    // A request already in flight returns the same emitter instead of asking again.
    if (cameraPermissionResult != null) {
      return cameraPermissionResult;
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ALL);
      // The emitter is completed in onRequestPermissionsResult under REQUEST_CODE_ALL.
      return cameraPermissionResult = ClubLoadEmitter.create();
    }
    // Permission already held: a single true is emitted at once.
    return Observable.just(true);
  }

  @Override
  public void finishWithResult(boolean isSkip, @Nullable Bundle data) {
    // isSkip true gives RESULT_OK and false gives RESULT_CANCELED; a non-null bundle becomes the
    // extras of a new Intent, and a null bundle sends no Intent.
    setResult(isSkip ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data == null ? null : new Intent().replaceExtras(data));
    finish();
  }

  @Override
  public void openSupportCenter() {
    final String url = SupportUrlProvider.INSTANCE.getSupportUrl(this);
    String pageTitle = getString(R.string.support_center);
    // The support URL opens inside WebActivity with the support-center string as its title.
    startActivity(WebActivity.newIntent(this, url, pageTitle));
  }

  @Override
  public void showList(List clubs, ClubSelection clubSelection, List tags, MedallionDevice medallion, DeviceRoundSetup setup) {
    // Each dialog the upload logic creates replaces whichever dialog this activity is showing, and
    // a cancel just closes it.
    RemoteUpdateDialogs dialogs = new RemoteUpdateDialogs(this) {
      @Override
      public void onDialogCreated(DialogBuilder dialog) {
        ProSetupActivity.this.dismissDialog();
        ProSetupActivity.this.showDialog(dialog);
      }

      @Override
      public void onDialogCancelled() {
        ProSetupActivity.this.dismissDialog();
      }
    };
    // asSetupModel casts the medallion, so it must be a ProMedallionDevice here.
    new RoundUploadTask(dialogs, clubs, tags, asSetupModel(medallion), setup, clubSelection);
  }

  @Override
  public Observable createDialogView(EquipmentItem equipmentItem) {
    Intent intent = new Intent(this, RemySetupClubActivity.class);
    intent.putExtra(RemySetupClubActivity.CLUB_EXTRA, equipmentItem);
    // The club screen gets the item as an extra and, with no transition animation, appears without
    // a visible switch.
    startActivityForResult(intent, REQUEST_CODE_PAIR_REMY_SETUP_CLUB);
    overridePendingTransition(0, 0);
    // Replaces any earlier pending emitter; onActivityResult completes whichever one is stored
    // when the result comes back.
    return clubDialogResult = ClubLoadEmitter.create();
  }

  @Override
  public void onScreenChanged(ProSetupStep step, @Nullable Bundle reInitData) {
    // The base class handles the step first; the indicator and buttons are updated afterwards.
    super.onScreenChanged(step, reInitData);
    // Maps steps to indicator positions, for example CLUBS_PAIRING_GUIDE to 1 and
    // MEDALLION_CONNECTING_GUIDE to 2; any other step keeps the last index.
    switch (step) {
      case QRCODE_READ_SKIP_REQUEST:
      case CHARGE_MEDALLION_AND_QR_CODE_REQUEST:
      case QRCODE_READ:
        currentProgressStep = 0;
        break;
      case CLUBS_LIST_SETUP:
      case CLUBS_PAIRING_GUIDE:
        currentProgressStep = 1;
        break;
      case MEDALLION_CONNECTING_GUIDE:
        currentProgressStep = 2;
        break;
      default:
        break;
    }
    // The layout change is posted, while the progress is set right away, so on a background thread
    // the two can land in either order.
    postStepIndicatorState(step.actionBarType);
    binding.stepIndicator.setProgress(currentProgressStep, 500);
    getViewModel().updateButtons(step);
  }

  @Override
  public void goToScreen(TypeProvider screen, Bundle params, boolean withHistory) {
    // The base navigation runs first, and the scanner opens afterwards only for the QR code step.
    super.goToScreen(screen, params, withHistory);
    // The presenter opening the QR code step opens the scanner.
    if (screen == ProSetupStep.QRCODE_READ) {
      openQrCodeReader();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    //noinspection SwitchIntDef
    switch (requestCode) {
      case REQUEST_CODE_PAIR_REMY_SETUP_CLUB:
      case REQUEST_CODE_EDIT_REMY_SETUP_CLUB:
        // With no pending emitter, as after recreation, the result is dropped.
        if (clubDialogResult != null) {
          // Only RESULT_OK emits the edited item; a cancel completes the emitter with no value, so
          // subscribers see an empty completion.
          if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK result is expected to carry the item under the same extra key used to
            // send it.
            EquipmentItem result = (EquipmentItem) data.getSerializableExtra(RemySetupClubActivity.CLUB_EXTRA);
            clubDialogResult.emit(result);
          }
          clubDialogResult.onComplete();
          clubDialogResult = null;
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void showUpdateFailed(final DialogInterface.OnDismissListener onDismissListener) {
    // Each of the dialog requests below is posted to the UI thread because the presenter may call
    // from another thread.
    runOnUiThread(() -> showUpdateFailedDialog(onDismissListener));
  }

  @Override
  public void showSkipped() {
    runOnUiThread(this::showGolfBagWelcomeDialog);
  }

  @Override
  public void showInfo() {
    runOnUiThread(this::showReadyForTagSetupDialog);
  }

  @Override
  public void setNegativeListener(final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnCancelListener cancelListener) {
    runOnUiThread(() -> showTryAgainDialog(negativeListener, cancelListener));
  }

  @Override
  public void setDismissListener(final DialogInterface.OnDismissListener dismissListener, final boolean isNew) {
    runOnUiThread(() -> showClubSavedDialog(isNew, dismissListener));
  }

  @Override
  public void showProgress() {
    // Shows a long toast with the no-paired-clubs message rather than a progress view.
    Toaster.showMessage(R.string.message_no_paired_clubs_in_bag, Toast.LENGTH_LONG);
  }

  @Override
  public String getPairingMessage() {
    return getString(R.string.description_pairing_medallion_progress);
  }

  @Override
  public void setPositiveListener(final DialogInterface.OnClickListener positiveListener) {
    runOnUiThread(() -> showConfirmDialog(positiveListener));
  }

  @Override
  public View createContentView(@Nullable Bundle savedInstanceState) {
    View view = super.createContentView(savedInstanceState);
    final ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
    }
    // The back arrow is wrapped in a ScaleDrawable with 0.5 factors and centre gravity; if the
    // drawable cannot be loaded, the default up indicator stays.
    Drawable dr = ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_prev_grey, null);
    if (dr != null) {
      dr.setLevel(1);
      ScaleDrawable sd = new ScaleDrawable(dr, Gravity.CENTER, 0.5f, 0.5f);
      getSupportActionBar().setHomeAsUpIndicator(sd);
      dr.setLevel(1);
    }
    return view;
  }

  private void showTryAgainDialog(final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnCancelListener cancelListener) {
    // Failure dialog whose single top button runs the presenter's listener, while a cancel goes to
    // cancelListener.
    final DialogBuilder dialog = DialogBuilder
        .create(this, getLifecycleSubject())
        .showFailure()
        .setMessage(getString(R.string.description_try_again))
        .setTopButton(getString(R.string.title_ty_again), negativeListener)
        .setOnCancelListener(null, true)
        .setOnCancelListener(cancelListener, true)
        .build();

    showDialog(dialog);
  }

  /**
   * Any dismissal of the ready dialog, by the user or by the timer, confirms the QR read success
   * to the presenter.
   */
  private void onReadyForTagSetupConfirmed(DialogInterface dialog) {
    getViewModel().confirmQrcodeReadSuccess();
  }

  private void onGolfBagDialogDismissed(DialogInterface dialog) {
    dismissDialog();
  }

  private void showUpdateFailedDialog(DialogInterface.OnDismissListener onDismissListener) {
    // Warning dialog whose button has no click handler of its own; the caller learns of the
    // outcome only through onDismissListener, and the false flag is passed to the cancel setup.
    final DialogBuilder errorDialog = DialogBuilder
        .createWarning(this, getLifecycleSubject())
        .setTitle(getString(R.string.title_update_fails_caps))
        .setMessage(getString(R.string.message_cannot_update_tag_on_cloud))
        .setTopButton(getString(R.string.button_try_again), null)
        .setOnDismissListener(onDismissListener)
        .setOnCancelListener(null, false)
        .build();

    showDialog(errorDialog);
  }

  private void showClubSavedDialog(boolean isNew, DialogInterface.OnDismissListener onDismissListener) {

    // isNew picks between the saved and the edited message.
    final DialogBuilder dialog = DialogBuilder
        .create(this, getLifecycleSubject())
        .showSuccess()
        .setMessage(getString(isNew ? R.string.description_club_saved_successfully : R.string.description_club_edited_successfully))
        .setOnDismissListener(onDismissListener)
        .setOnCancelListener(null, true)
        .build();
    showDialog(dialog);


    // After 4000 ms this closes this dialog if it is still the current one, which fires
    // onDismissListener even if the user never touched it.
    uiHandler.postDelayed(() -> dismissSavedDialogAfterDelay(progressDialog, dialog), 4000);
  }

  private void showReadyForTagSetupDialog() {
    // Any dialog already showing is closed first, so the new one does not stack on it.
    dismissDialog();
    final DialogBuilder dialog;
    dialog = DialogBuilder
        .create(this, getLifecycleSubject())
        .showSuccess()
        .setMessage(getString(R.string.description_ready_for_tag_setup))
        .setOnCancelListener(null, false)
        .setOnDismissListener(this::onReadyForTagSetupConfirmed)
        .build();
    showDialog(dialog);

    // Same timed close as the saved dialog, which also confirms success through the dismiss
    // listener if the user does nothing.
    uiHandler.postDelayed(() -> dismissReadyDialogAfterDelay(progressDialog, dialog), 4000);
  }

  /**
   * Closes only when the current dialog is still the expected one, so a dialog shown since then is
   * left open.
   */
  private void dismissReadyDialogAfterDelay(DialogInterface dialog, final DialogBuilder expected) {
    if (dialog == expected) {
      dismissDialog();
    }
  }

  private void dismissSavedDialogAfterDelay(DialogInterface dialog, final DialogBuilder expected) {
    if (dialog == expected) {
      dismissDialog();
    }
  }

  private void showGolfBagWelcomeDialog() {
    dismissDialog();
    final DialogBuilder dialog;
    // The OK button dismisses the dialog, which in turn calls onGolfBagDialogDismissed.
    dialog = DialogBuilder.create(this, getLifecycleSubject())
        .setTitle(getString(R.string.golf_bag_caps))
        .setMessage(getString(R.string.description_golf_bag_welcome))
        .setOnCancelListener(null, true)
        .setTopButton(getString(R.string.button_ok_caps), (d, which) -> dismissOnClick(d, which))
        .setOnDismissListener(this::onGolfBagDialogDismissed)
        .setTheme(RemyDialogBuilder.DialogTheme.BLACK)
        .build();
    showDialog(dialog);
  }

  private void showConfirmDialog(DialogInterface.OnClickListener onClickListener) {
    // The update dialog comes from RemoteUpdateDialogs, with the presenter's listener attached.
    showDialog(RemoteUpdateDialogs.createUpdateDialog(this, onClickListener));
  }

  /**
   * Static so it can serve as a plain click listener; it only dismisses, and the dismiss listener
   * handles the rest.
   */
  public static void dismissOnClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  public ProMedallionDevice asSetupModel(MedallionDevice medallionDevice) {
    // Plain cast: any other MedallionDevice type throws ClassCastException.
    return (ProMedallionDevice) medallionDevice;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // MenuHelper gets the first chance, and the superclass is used only when it returns false.
    return MenuHelper.createOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return MenuHelper.handleOptionsItem(item, this) || super.onOptionsItemSelected(item);
  }

  @Override
  public void hideList() {
    // Opens the system's details page for this app's own package; NEW_TASK starts it as a separate
    // task.
    Intent intent = new Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", getPackageName(), null));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  @Override
  public void refresh() {
    // A presenter refresh is handled as a plain back press.
    onBackPressed();
  }
}
