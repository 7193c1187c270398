/*
 * Drives the KZN medallion and club pairing setup as a sequence of SetupEntry screens owned by the
 * ProClubPairPresenter, with this activity acting as the presenter's navigator. Each screen change
 * maps the entry to a step position and an action bar and indicator mode, and most presenter
 * callbacks are posted with runOnUiThread before they touch dialogs. Two asynchronous answers are
 * bridged back to the presenter through ClubLoadEmitter fields: the camera permission answer
 * through onRequestPermissionsResult, and a club edited in RemySetupClubActivity through
 * onActivityResult. Each pending emitter is completed and cleared once its answer arrives.
 */
package org.melriria.game.ui.remy.setup.kzn;

import android.Manifest;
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

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.ui.WebActivity;
import org.melriria.game.ui.base.setup.BaseSetupActivity;
import org.melriria.game.ui.remy.setup.club.RemySetupClubActivity;
import org.melriria.game.ui.widget.StepIndicator;
import org.melriria.game.views.FontTextView;

import unnamed.DeviceRoundSetup;
import unnamed.EquipmentItem;
import unnamed.DialogView;
import io.reactivex.Observable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import unnamed.RoundUploadTask;
import unnamed.ClubLoadEmitter;
import unnamed.DialogBuilder;
import unnamed.PermissionRequester;
import unnamed.RemoteUpdateDialogs;
import unnamed.KZNPairingView;
import unnamed.KznSetupBinding;
import unnamed.Toaster;
import unnamed.TypeProvider;
import unnamed.KznItem;
import unnamed.ClubSelection;
import unnamed.SupportUrlProvider;
import unnamed.ProClubPairPresenter;
import unnamed.MenuHelper;
import unnamed.MedallionDevice;

public class KZNSetupActivity
    extends BaseSetupActivity<SetupEntry, KZNPairingView, ProClubPairPresenter>
    implements KZNPairingView {
  /**
   * onRequestPermissionsResult handles only this request code itself; every other code is passed
   * to the superclass.
   */
  public static final int REQUEST_CODE_PERMISSION_CAMERA = 1001;
  /**
   * Bound to the main looper so that the delayed auto-dismiss of the success dialogs runs on the
   * UI thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public KznSetupBinding binding;
  /**
   * Non-null only while a camera permission request is outstanding; getPresenter hands this same
   * emitter to every caller until the answer arrives.
   */
  public ClubLoadEmitter pendingPermissionResult;
  /**
   * Non-null only while a club screen started by createDialogView has not yet returned its result.
   */
  public ClubLoadEmitter pendingClubResult;
  /**
   * Step position shown by the indicator, from 0 to 2; screens not listed in the switch keep the
   * previous value.
   */
  public int stepIndex = 0;
  
  public static Intent createIntent(Context context) {
    return new Intent(context, KZNSetupActivity.class);
  }
  
  @Override
  public KZNPairingView createNavigator() {
    return this;
  }
  
  @Override
  public void onScreenChanged(SetupEntry model, Bundle bundle) {
    super.onScreenChanged(model, bundle);
    
    // For example, both CLUBS_PAIRING_GUIDE and CLUBS_LIST_SETUP put the indicator on step 1,
    // while the default branch leaves the indicator at the step of the last mapped screen.
    switch (model) {
      case CHARGE_MEDALLION_AND_QR_CODE_REQUEST:
      case QRCODE_READ:
      case QRCODE_READ_SKIP_REQUEST:
        stepIndex = 0;
        break;
      case CLUBS_PAIRING_GUIDE:
      case CLUBS_LIST_SETUP:
        stepIndex = 1;
        break;
      case MEDALLION_CONNECTING_GUIDE:
        stepIndex = 2;
        break;
      default:
    }

    updateStepIndicator(model.actionBarType);
    binding.stepIndicator.setProgress(stepIndex, 500);
    
    getViewModel().showInfoScreen();
  }
  
  public final void updateStepIndicator(SetupEntry.IndicatorMode type) {
    // NONE hides both the action bar and the indicator; STANDARD shows only the action bar.
    // STANDARD_WITH_PROGRESS shows four steps without the side labels, and SMART shows three steps
    // with the labels and hides the action bar.
    runOnUiThread(() -> {
      switch (type) {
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
          binding.stepIndicator.setVisibleStepsCount(4);
          binding.leftLabel.setVisibility(View.GONE);
          binding.rightLabel.setVisibility(View.GONE);
          binding.stepIndicator.setVisibility(View.VISIBLE);
          binding.stepIndicator.invalidate();
          break;
        case SMART:
          binding.stepIndicator.setVisibleStepsCount(3);
          binding.leftLabel.setVisibility(View.VISIBLE);
          binding.rightLabel.setVisibility(View.VISIBLE);
          if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
          }
          binding.stepIndicator.setVisibility(View.VISIBLE);
          binding.stepIndicator.invalidate();
          break;
      }
    });
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The under_toolbar container comes from the layout set up by the superclass, so this must
    // follow super.onCreate. The binding is attached to that container (the third argument is
    // true) rather than becoming the content view.
    ViewGroup root = findViewById(R.id.under_toolbar);
    binding = KznSetupBinding.inflate(LayoutInflater.from(this), root, true);
    
    StepIndicator stepIndicator = binding.stepIndicator;
    stepIndicator.setUseDarken(true);

    stepIndicator.setProgressDoneColor(R.color.remy_step_indicator_done);
    stepIndicator.setProgressWaitColor(R.color.remy_step_indicator_wait);

    // One indicator step is built per string in the array, and every step gets the same font and
    // fill colour.
    String[] titles = getResources().getStringArray(R.array.kzn_setup_flow_steps);
    List<StepIndicator.Step> steps = new ArrayList<>();
    for (String title : titles) {
      StepIndicator.Builder builder = new StepIndicator.Builder(getApplicationContext());
      builder.setTitle(title);
      builder.setTypeface(FontTextView.FontType.POPPINS_BOLD);
      builder.setFillColor(R.color.american_red);
      steps.add(builder.build());
    }

    stepIndicator.setSteps(steps);
    
    ProClubPairPresenter presenter = getViewModel();
    // binding is already set at this point, which matters because onScreenChanged and setButtons
    // both dereference it when the presenter calls them.
    presenter.start();
    
    binding.backButton.setOnClickListener(this::onBackClicked);
    binding.laterButton.setOnClickListener(this::onLaterClicked);
    binding.helpButton.setOnClickListener(this::onInfoClicked);

  }
  
  @Override
  public ProClubPairPresenter createViewModel(Bundle savedInstanceState) {
    return new ProClubPairPresenter(this, savedInstanceState, MelriRiaApplication.getPreferences());
  }
  
  
  @Override
  public void openSupportCenter() {
    startActivity(WebActivity.newIntent(this,
        SupportUrlProvider.INSTANCE.getSupportUrl(this),
        getString(R.string.support_center)));
  }
  
  @Override
  public void setButtons(DialogView.BackChoice backButton, DialogView.ButtonChoice infoButton) {
    // The back choice only toggles the visibility of the back button. In the info choice, the
    // later and help buttons are never visible together, and the later button's text switches
    // between "later" and "skip".
    switch (backButton) {
      case BUTTON_BACK: {
        binding.backButton.setVisibility(View.VISIBLE);
        break;
      }
      case NONE: {
        binding.backButton.setVisibility(View.GONE);
        break;
      }
    }
    switch (infoButton) {
      case BUTTON_INFO: {
        binding.laterButton.setVisibility(View.GONE);
        binding.helpButton.setVisibility(View.VISIBLE);
        binding.helpButton.setImageResource(R.drawable.help_button_grey);
        break;
      }
      case BUTTON_LATER: {
        binding.laterButton.setVisibility(View.VISIBLE);
        binding.helpButton.setVisibility(View.GONE);
        binding.laterButton.setText(R.string.button_later);
        break;
      }
      case BUTTON_SKIP: {
        binding.laterButton.setVisibility(View.VISIBLE);
        binding.helpButton.setVisibility(View.GONE);
        binding.laterButton.setText(R.string.button_skip);
        break;
      }
      case NONE: {
        binding.laterButton.setVisibility(View.GONE);
        binding.helpButton.setVisibility(View.GONE);
        break;
      }
    }
    
  }
  
  @Override
  public void setNegativeListener(DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
    runOnUiThread(() -> showTryAgainDialog(onClickListener, onCancelListener));
  }
  
  @Override
  public void showUpdateFailed(DialogInterface.OnDismissListener onDismissListener) {
    runOnUiThread(() -> showUpdateFailedDialog(onDismissListener));
  }
  
  @Override
  public void setDismissListener(DialogInterface.OnDismissListener onDismissListener, boolean newClub) {
    runOnUiThread(() -> showClubSavedDialog(newClub, onDismissListener));
  }
  
  @Override
  public void showProgress() {
    // Unlike the other callbacks, this one shows a long toast directly instead of posting a dialog
    // to the UI thread.
    Toaster.showMessage(R.string.message_no_paired_clubs_in_bag, Toast.LENGTH_LONG);
  }
  
  @Override
  public void showSkipped() {
    runOnUiThread(this::showGolfBagDialog);
  }
  
  @Override
  public void showInfo() {
    runOnUiThread(this::showReadyForTagDialog);
  }
  
  @Override
  public Observable getPresenter() {
    // There are three outcomes. An outstanding request returns the same emitter, so repeated calls
    // share one system prompt. A missing permission starts the request and returns a fresh emitter
    // that onRequestPermissionsResult fills in later. A permission already granted returns an
    // observable that emits TRUE at once.
    if (this.pendingPermissionResult != null) {
      return this.pendingPermissionResult;
    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
      this.pendingPermissionResult = ClubLoadEmitter.create();
      return this.pendingPermissionResult;
    } else {
      return Observable.just(Boolean.TRUE);
    }
  }
  
  @Override
  public String getPairingMessage() {
    return getString(R.string.description_pairing_medallion_progress_kzn);
  }
  
  @Override
  public void showList(List cachedClubs, ClubSelection clubSelection, List tags, MedallionDevice medallionDevice, DeviceRoundSetup roundSetup) {
    // The task is constructed and not kept. It reports its dialogs through these two callbacks,
    // which replace or clear the activity's current dialog.
    new RoundUploadTask(new RemoteUpdateDialogs(this) {
      @Override
      public void onDialogCreated(DialogBuilder dialog) {
        KZNSetupActivity.this.dismissDialog();
        KZNSetupActivity.this.showDialog(dialog);
      }
      
      @Override
      public void onDialogCancelled() {
        KZNSetupActivity.this.dismissDialog();
      }
    }, cachedClubs, tags, this.asQrController(medallionDevice), roundSetup, clubSelection);
  }
  
  public KznItem asQrController(MedallionDevice medallionDevice) {
    // Precondition: the device must be a KznItem; otherwise the cast throws ClassCastException.
    return ((KznItem) medallionDevice);
  }
  
  @Override
  public View createContentView(Bundle savedInstanceState) {
    View ret = super.createContentView(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // ScaleDrawable draws its wrapped drawable only when that drawable's level is non-zero, so
    // level 1 makes the arrow visible. With a scale of 0.5 and a level near 0, the arrow is drawn
    // at about half its size.
    Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_prev_grey, null);
    if (icon != null) {
      icon.setLevel(1);
      ScaleDrawable d = new ScaleDrawable(icon, Gravity.CENTER, 0.5F, 0.5F);
      getSupportActionBar().setHomeAsUpIndicator(d);
      icon.setLevel(1);
    }
    
    return ret;
  }
  
  private void onBackClicked(View view) {
    getViewModel().onCloseClicked();
  }
  
  private void onLaterClicked(View view) {
    getViewModel().onSkipQrCodeRequested();
  }
  
  private void onInfoClicked(View view) {
    getViewModel().onSkipQrCodeRequested();
  }
  
  private void onReadyDialogDismissed(DialogInterface dialogInterface) {
    // Whenever the ready dialog is dismissed, whether by the user or by the delayed check, the
    // presenter advances to its next step.
    getViewModel().chargeMedallionAndQrcodeRequestNext();
  }
  
  private void showGolfBagDialog() {
    // The current dialog is dismissed before the new one is built, so that two dialogs never
    // stack.
    dismissDialog();
    DialogBuilder builder = DialogBuilder.create(this, getLifecycleSubject())
        .setTitle(getString(R.string.golf_bag_caps))
        .setMessage(getString(R.string.description_golf_bag_welcome))
        .setOnCancelListener(null, true)
        .setTopButton(getString(R.string.button_ok_caps), KZNSetupActivity::dismissOnClick)
        .setOnDismissListener(this::onGolfBagDialogDismissed)
        .build();
    showDialog(builder);
  }
  
  /**
   * Static so that it can be passed as a method reference for the OK button.
   */
  public static void dismissOnClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
  
  private void onGolfBagDialogDismissed(DialogInterface dialogInterface) {
    dismissDialog();
  }
  
  private void showClubSavedDialog(boolean newClub, DialogInterface.OnDismissListener onDismissListener) {
    DialogBuilder builder = DialogBuilder.create(this, getLifecycleSubject())
        .showSuccess()
        .setMessage(getString(newClub ? R.string.description_club_saved_successfully : R.string.description_club_edited_successfully))
        .setOnDismissListener(onDismissListener)
        .setOnCancelListener((DialogInterface.OnCancelListener) null, true)
        .build();
    showDialog(builder);
    // After 4000 ms the dialog is dismissed only if progressDialog is still this builder; a dialog
    // shown in the meantime stays open.
    handler.postDelayed(() -> dismissSavedDialogIfCurrent(progressDialog, builder), 4000);
  }
  
  private void dismissSavedDialogIfCurrent(DialogInterface dialogInterface, DialogBuilder builder) {
    // Compares by identity, so only this exact builder instance triggers the dismiss.
    if (dialogInterface == builder)
      dismissDialog();
  }
  
  private void showReadyForTagDialog() {
    dismissDialog();
    DialogBuilder builder = DialogBuilder.create(this, getLifecycleSubject())
        .showSuccess()
        .setMessage(getString(R.string.description_ready_for_tag_setup))
        .setOnCancelListener(null, false)
        .setOnDismissListener(this::onReadyDialogDismissed)
        .build();
    showDialog(builder);
    // Uses the same delayed identity check as the club saved dialog, but here the dismissal also
    // drives onReadyDialogDismissed.
    handler.postDelayed(() -> dismissReadyDialogIfCurrent(progressDialog, builder), 4000);
  }
  
  private void dismissReadyDialogIfCurrent(DialogInterface dialogInterface, DialogBuilder builder) {
    if (dialogInterface == builder)
      dismissDialog();
  }
  
  private void showTryAgainDialog(DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
    DialogBuilder builder = DialogBuilder.create(this, getLifecycleSubject())
        .showFailure()
        .setMessage(this.getString(R.string.description_try_again))
        .setTopButton(this.getString(R.string.title_ty_again), onClickListener)
        .setOnCancelListener(null, true)
        .setOnCancelListener(onCancelListener, true)
        .build();
    showDialog(builder);
  }
  
  private void showUpdateFailedDialog(DialogInterface.OnDismissListener onDismissListener) {
    DialogBuilder builder = DialogBuilder.createWarning(this, getLifecycleSubject())
        .setTitle(this.getString(R.string.title_update_fails_caps))
        .setMessage(this.getString(R.string.message_cannot_update_tag_on_cloud))
        .setTopButton(this.getString(R.string.button_try_again), (DialogInterface.OnClickListener) null)
        .setOnDismissListener(onDismissListener)
        .setOnCancelListener((DialogInterface.OnCancelListener) null, false)
        .build();
    showDialog(builder);
  }
  
  @Override
  public void setPositiveListener(DialogInterface.OnClickListener onYesClicked) {
    runOnUiThread(() -> showConfirmDialog(onYesClicked));
  }
  
  private void showConfirmDialog(DialogInterface.OnClickListener onYesClicked) {
    // The confirm dialog is built by RemoteUpdateDialogs. onYesClicked is handed to it, and the
    // result replaces the current dialog.
    DialogBuilder dialog = RemoteUpdateDialogs.create(this, onYesClicked);
    showDialog(dialog);
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
      if (pendingPermissionResult != null) {
        // Emits true only when at least one result came back and the first result is a grant; an
        // empty grantResults array emits false. Clearing the field afterwards lets the next
        // getPresenter call ask again.
        pendingPermissionResult.emit(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        pendingPermissionResult.onComplete();
        pendingPermissionResult = null;
      }
      return;
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  
  @Override
  public void hideList() {
    // Opens the system details page for this app's own package. FLAG_ACTIVITY_NEW_TASK starts it
    // in a separate task.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
  
  @Override
  public void goToScreen(TypeProvider screen, Bundle params, boolean withHistory) {
    super.goToScreen(screen, params, withHistory);
    // The presenter opening the QR code step opens the scanner.
    if (screen == SetupEntry.QRCODE_READ) {
      openQrCodeReader();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Both codes 3 and 4 are handled here; createDialogView launches with 3. The club is emitted
      // only on RESULT_OK, and a cancelled screen completes the emitter without any value.
      case 3:
      case 4:
        if (pendingClubResult != null) {
          if (resultCode == RESULT_OK) {
            pendingClubResult
                .emit((EquipmentItem) data
                    .getSerializableExtra(RemySetupClubActivity.CLUB_EXTRA));
          }
          pendingClubResult.onComplete();
          pendingClubResult = null;
        }
        return;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public Observable createDialogView(EquipmentItem club) {
    Intent intent = new Intent(this, RemySetupClubActivity.class);
    intent.putExtra(RemySetupClubActivity.CLUB_EXTRA, club);
    this.startActivityForResult(intent, 3);
    overridePendingTransition(0, 0);
    // The field holds just one emitter, so a second call made before the result arrives replaces
    // it, and only the latest subscriber gets the club.
    pendingClubResult = ClubLoadEmitter.create();
    return pendingClubResult;
  }
  
  @Override
  public void finishWithResult(boolean hasData, Bundle data) {
    // Works like the club screen's version, except that the closing animation is not overridden.
    setResult(hasData ? RESULT_OK : RESULT_CANCELED, data == null ? null :
        new Intent().replaceExtras(data));
    finish();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The superclass menu is used only when MenuHelper does not inflate one.
    return MenuHelper.inflateMenu(menu) || super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return MenuHelper.handleItem(item, this) || super.onOptionsItemSelected(item);
  }
  
  @Override
  public void refresh() {
    // For this screen, refresh means going back instead of reloading data.
    onBackPressed();
  }
}
