/*
 * Base screen activity for the app. It publishes each lifecycle change through a subject that
 * completes on STOP and is recreated in onCreate and onStart, and it keeps at most one dialog at a
 * time in progressDialog. It shows messages on the UI thread and waits for the result.
 * getObservable lazily builds a single Bluetooth permission-and-enable request that emits one
 * boolean. Permission and activity results are forwarded to the helper while that request is
 * pending. The lifecycle callbacks also install a crash handler, cap the font scale, record the
 * shown screen, clear the launching notification and release resources on destroy.
 */
package org.melriria.game.ui;

import io.reactivex.Observable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.data.service.GCMDeleteService;

import unnamed.Analytics;
import unnamed.BleActivationHandler;
import unnamed.BluetoothController;
import unnamed.ActionRepository;
import unnamed.ActivityState;
import unnamed.AppUtils;
import unnamed.ClubLoadEmitter;
import unnamed.CrashHandler;
import unnamed.DialogBuilder;
import unnamed.DialogHelper;
import unnamed.ErrorDialogResult;
import unnamed.ErrorInfo;
import unnamed.LogSender;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.RequestQueue2;
import unnamed.ResourceReleaser;
import unnamed.Toaster;

import io.reactivex.ObservableEmitter;

abstract public class DataDroidActivity extends AppCompatActivity {
  public static final String TAG = AppUtils.getClassName(DataDroidActivity.class);

  /**
   * Cached Bluetooth request; null means the next getObservable call builds a new one. It is reset
   * after each request finishes.
   */
  public Observable observable;
  /**
   * Set while a Bluetooth request is running, so that onActivityResult and
   * onRequestPermissionsResult can forward to it; null otherwise.
   */
  public BleActivationHandler bluetoothHelper;
  /**
   * Once it completes on STOP it is replaced in onCreate or onStart, because a completed subject
   * can no longer deliver new states.
   */
  public ClubLoadEmitter lifecycleSubject = ClubLoadEmitter.create();
  public DialogBuilder progressDialog;
  public ViewGroup container;
  /**
   * Starts as STOP until onStart publishes START, so isActivityResumed is false before the first
   * resume.
   */
  public ActivityState lifecycleState = ActivityState.STOP;

  /**
   * Caps the font scale at 1.3 and writes the capped configuration and metrics into the base
   * context's resources. For example, a scale of 1.5 with density 3.0 gives scaledDensity 3.9
   * instead of 4.5. A scale of 1.3 or less leaves everything unchanged.
   */
  private void applyFontScale(final Configuration configuration) {
    float fontScale = configuration.fontScale;
    if (fontScale > 1.3) {
      StringBuilder sb = new StringBuilder();
      sb.append("fontScale=");
      sb.append(configuration.fontScale);
      configuration.fontScale = (float) 1.3;
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      if (wm != null) {
        // Refreshes the metrics from the current display before scaledDensity is recomputed; if no
        // window service is returned, the resource metrics are used as they are.
        wm.getDefaultDisplay().getMetrics(metrics);
      }
      metrics.scaledDensity = configuration.fontScale * metrics.density;
      getBaseContext().getResources().getDisplayMetrics().setTo(metrics);
      getBaseContext().getResources().getConfiguration().setTo(configuration);
    }
  }

  /**
   * Runs after onStart has made a fresh lifecycle subject, so a dialog kept across stop is tied to
   * the new subject before it is shown again.
   */
  private void attachDialog() {
    if (progressDialog != null) {
      progressDialog.attach(getLifecycleSubject());
      progressDialog.show();
    }
  }

  /**
   * A notiId of 0, whether missing or explicit, means there is nothing to clear; any other id is
   * handed to GCMDeleteService.
   */
  public void clearNotificationsFromIntent(final Intent intent) {
    final int notiId = intent.getIntExtra("notiId", 0);
    StringBuilder sb = new StringBuilder();
    sb.append("clearNotifications notiId:");
    sb.append(notiId);
    if (notiId != 0) {
      final Intent gcmIntent = new Intent(this, GCMDeleteService.class);
      gcmIntent.putExtra("notiId", notiId);
      startService(gcmIntent);
    }
  }

  /**
   * Does nothing when no request is cached. Otherwise it drops both the observable and the helper,
   * so later permission and activity results are no longer forwarded.
   */
  public final void clearBluetoothState() {
    if (observable == null) {
      return;
    }
    observable = null;
    bluetoothHelper = null;
  }

  /**
   * Always nulls the field after dismissing, so isDialogShowing becomes false and the next
   * setDialog starts clean.
   */
  public void dismissDialog() {
    AppUtils.dismissDialogInterface(progressDialog);
    progressDialog = null;
  }

  public Observable getLifecycleSubject() {
    return lifecycleSubject;
  }

  public abstract String getScreenName();

  /**
   * Skipped while the activity is finishing, because a dialog cannot be shown for it. The dialog
   * is bound to the lifecycle subject, and the given observable drives its loading state.
   */
  private void showProgressNow(final Observable subject, final String message) {
    if (isFinishing()) {
      return;
    }
    final DialogBuilder builder =
        DialogBuilder.create(DataDroidActivity.this, getLifecycleSubject())
            .showLoading(subject)
            .setMessage(message)
            .setOnCancelListener(null, false)
            .build();
    showDialog(builder);
  }

  /**
   * Wraps initBluetooth in ActionRepository.execute, passing along the emitter that will receive
   * the single result.
   */
  private void startBluetoothAsync(final ObservableEmitter emitter) {
    ActionRepository.execute(() -> initBluetooth(emitter));
  }

  /**
   * Dismisses any current dialog first, so only one dialog is held; passing null simply clears it.
   */
  private void setDialog(final DialogBuilder b) {
    dismissDialog();
    progressDialog = b;
    if (progressDialog != null) {
      progressDialog.show();
    }
  }

  /**
   * Updates the field before emitting, so subscribers that read lifecycleState see the new value.
   * STOP also completes the subject, which ends every subscription tied to it.
   */
  public final void setLifecycleState(final ActivityState state) {
    lifecycleState = state;
    lifecycleSubject.emit(state);
    if (state == ActivityState.STOP) {
      lifecycleSubject.onComplete();
    }
  }

  /**
   * Repeated calls return the same observable until the request finishes. With Observable.create,
   * the Bluetooth flow starts when a subscriber subscribes, not when this method is called.
   */
  public Observable getObservable() {
    if (observable != null) {
      return observable;
    }
    return observable = Observable.create(e -> startBluetoothAsync(e));
  }

  /**
   * Emits exactly one boolean and then completes. The value is true unless the helper reports FAIL
   * or construction throws BluetoothNotSupportException; in those cases it is false and a toast
   * explains why.
   */
  private void initBluetooth(ObservableEmitter emitter) {
    try {
      bluetoothHelper = new BleActivationHandler(this, BluetoothController.getInstance()) {

        @Override
        public void onStatusChanged(BleStatus status) {
          if (status == BleStatus.FAIL) {
            Toaster.showMessageText("Cannot get access to BT functionality", Toast.LENGTH_SHORT);
            emitter.onNext(false);
          } else {
            emitter.onNext(true);
          }
          emitter.onComplete();
          // Clearing after completion lets the next getObservable call start a fresh request
          // instead of replaying a finished one.
          clearBluetoothStateOf(DataDroidActivity.this);
        }
      };
      bluetoothHelper.requestPermissionsAndEnable();
    } catch (BluetoothNotSupportException e) {
      Logger4.error(getClass().getSimpleName(), "Cannot get BT functionality", e);
      emitter.onNext(false);
      emitter.onComplete();
      clearBluetoothState();
      Toaster.showMessageText(getString(R.string.message_ble_not_supported), Toast.LENGTH_SHORT);
    }
  }

  public boolean isActivityResumed() {
    return lifecycleState == ActivityState.RESUME;
  }

  private void applyKeepScreenOn(boolean enable) {
    if (enable) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Window flags are changed through runOnUiThread, so callers on any thread can use this.
   */
  public void setKeepScreenOn(boolean enable) {
    runOnUiThread(
        () -> {
          applyKeepScreenOn(enable);
        });
  }

  public boolean hasContainer() {
    return container != null;
  }

  public boolean isDialogShowing() {
    // True only while a dialog is held and still reports itself as showing.
    return progressDialog != null && progressDialog.isShowing();
  }

  public void trackEvent(String category, String action, String label) {
    Analytics.GLOBAL_TRACKER.trackEvent(category, action, label);
  }

  public void setContainer(ViewGroup container) {
    this.container = container;
  }

  public void setToolbarTitleColor(final Toolbar toolbar) {
    final int color = getResources().getColor(R.color.cgWhite);
    toolbar.setTitleTextColor(color);
  }

  /** Makes the toolbar the action bar, with a white title and the back arrow. */
  public void setToolbar(final Toolbar toolbar) {
    // Toolbar setup needs the action bar, so setSupportActionBar must run first.
    setSupportActionBar(toolbar);
    setToolbarTitleColor(toolbar);
    setupToolbar();
  }

  public void showDialog(final DialogBuilder b) {
    runOnUiThread(() -> setDialog(b));
  }

  public void showMessage(String message) {
    showProgress(message, null);
  }

  public void showProgress(final String message, final Observable observable) {
    runOnUiThread(
        () -> {
          showProgressNow(observable, message);
        });
  }

  /**
   * Runs MessageCallable on the UI thread and blocks the caller until it finishes. When called on
   * the UI thread, runOnUiThread runs the task at once, so get returns without waiting. The result
   * is null on interruption or failure, when the activity is gone, or when message or type is
   * null.
   */
  public ErrorDialogResult showToast(String message, ErrorInfo type, boolean clearExisting) {
    final FutureTask<ErrorDialogResult> messageCall =
        new FutureTask<>(new MessageCallable(this, message, type, clearExisting));

    runOnUiThread(messageCall);
    try {
      return messageCall.get();
    } catch (InterruptedException | ExecutionException e) {
      Logger4.error(TAG, "Handled - showToastR:" + e, e);
      return null;
    }
  }

  public ErrorDialogResult showToastResource(
      final int resId, final ErrorInfo type, final boolean clearExisting) {
    // Resolves the string resource here, then follows the same path as showToast.
    return showToast(getString(resId), type, clearExisting);
  }

  public void handleNotificationIntent() {
    clearNotificationsFromIntent(getIntent());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwarded only while a Bluetooth request is pending, so its enable dialog result can reach
    // the helper.
    if (bluetoothHelper != null) {
      bluetoothHelper.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    MelriRiaApplication.logVersion();

    Thread.UncaughtExceptionHandler exceptionHandler =
        Thread.getDefaultUncaughtExceptionHandler();
    // Installs CrashHandler once; later activities see it is already the default handler and keep
    // it.
    if (!(exceptionHandler instanceof CrashHandler)) {
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    // Replaces a subject that has completed or failed before anything can subscribe during
    // creation.
    if (lifecycleSubject == null || lifecycleSubject.hasComplete() || lifecycleSubject.hasThrowable()) {
      lifecycleSubject = ClubLoadEmitter.create();
    }

    super.onCreate(savedInstanceState);

    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

    applyFontScale(this.getResources().getConfiguration());

    // Screen tracking is skipped for a null or empty screen name.
    if (getScreenName() != null && !getScreenName().isEmpty()) {
      Analytics.GLOBAL_TRACKER.setScreenName(getScreenName());
      AppUtils.trackScreen(this, getScreenName());
    }

    handleNotificationIntent();
  }

  @Override
  public void onDestroy() {
    StringBuilder sb = new StringBuilder();
    sb.append("onDestroy: ");
    sb.append(getScreenName());
    // Exceptions from the framework's onDestroy are logged or ignored so the cleanup below still
    // runs. On OutOfMemoryError, pending logs are flushed first.
    try {
      super.onDestroy();
    } catch (IllegalStateException e) {
      // ignored
    } catch (Exception e) {
      Logger4.error(TAG, "Handled - onDestroy:" + e, e);
    } catch (OutOfMemoryError e) {
      LogSender.flush();
      Logger4.error(TAG, "Handled - onDestroy:" + e, e);
    }

    try {
      ErrorDialogResult.dismissAll(this);
    } catch (Exception e) {
      Logger4.error(TAG, "Handled - onDestroy:" + e, e);
    }

    dismissDialog();

    // Cancels queued network requests tagged with this screen's name, so their responses do not
    // arrive after destroy.
    RequestQueue2.getInstance().cancelAll(getScreenName());
    ResourceReleaser.release(this);
  }

  @Override
  public void onLowMemory() {
    LogSender.flush();
    super.onLowMemory();
    Runtime.getRuntime().gc();
  }

  @Override
  public void onPause() {
    StringBuilder sb = new StringBuilder();
    sb.append("onPause: ");
    sb.append(getScreenName());
    // PAUSE is published before super.onPause, so subscribers react while the activity is still in
    // its resumed state.
    setLifecycleState(ActivityState.PAUSE);
    try {
      super.onPause();
    } catch (Exception e) {
      Logger4.error(TAG, "Handled - onPause:" + e, e);
    }
    // no screen of this activity is shown anymore
    MelriRiaApplication.setSavedValue(null);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, final String[] permissions, final int[] grantResults) {
    if (bluetoothHelper != null) {
      bluetoothHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    // Stores the activity's class name from the package manager as the current screen; onPause
    // clears it to null.
    try {
      // remember which screen is currently shown
      ActivityInfo address =
          getPackageManager().getActivityInfo(getComponentName(), 0);
      MelriRiaApplication.setSavedValue(address.name);
      StringBuilder sb = new StringBuilder();
      sb.append("ActivityFeed name:");
      sb.append(address.name);
    } catch (PackageManager.NameNotFoundException e) {
      Logger4.error(TAG, "Handled - onResume:" + e, e);
    }

    try {
      super.onResume();
    } catch (Exception e) {
      Logger4.error(TAG, "Handled - onResume:" + e, e);
    }

    // RESUME is published only after super.onResume, so isActivityResumed turns true once the
    // framework has resumed.
    setLifecycleState(ActivityState.RESUME);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The STOP state from the last onStop completed the subject, so a restarted activity needs a
    // new one before emitting START.
    if (lifecycleSubject == null || lifecycleSubject.hasComplete() || lifecycleSubject.hasThrowable()) {
      lifecycleSubject = ClubLoadEmitter.create();
    }

    setLifecycleState(ActivityState.START);

    runOnUiThread(() -> attachDialog());
  }

  @Override
  public void onStop() {
    // STOP is emitted before super.onStop; this also completes the subject.
    setLifecycleState(ActivityState.STOP);
    super.onStop();
  }

  @Override
  public void onTrimMemory(int level) {
    // Flushes logs only at TRIM_MEMORY_RUNNING_LOW or a higher level.
    if (level >= TRIM_MEMORY_RUNNING_LOW) {
      LogSender.flush();
    }
    super.onTrimMemory(level);
  }

  public void setupToolbar() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    if (getSupportActionBar() != null) {
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
    }
  }

  /**
   * Codes 1, 2 and 3 map to the invalid user name, general data and spoof dialogs; any other code
   * shows nothing.
   */
  public void showErrorDialog(final int error) {
    switch (error) {
      case 3:
        DialogHelper.showSimpleError(
            this,
            getString(R.string.dialog_error_data_error_spoof_success_title),
            getString(R.string.dialog_error_data_error_spoof_message));
        break;
      case 2:
        DialogHelper.showSimpleError(
            this,
            getString(R.string.dialog_error_data_error_title),
            getString(R.string.dialog_error_data_error_message));
        break;
      case 1:
        DialogHelper.showSimpleError(
            this,
            getString(R.string.dialog_error_data_error_invalid_user_name_title),
            getString(R.string.dialog_error_data_error_invalid_user_name_message));
        break;
      default:
    }
  }

  public void showLoading() {
    showProgress("Loading...", null);
  }

  /**
   * Holds the activity weakly, so a queued call does not keep a destroyed activity alive.
   */
  public static class MessageCallable implements Callable<ErrorDialogResult> {
    public final WeakReference<DataDroidActivity> activityRef;
    public final String message;
    public final ErrorInfo type;
    public final boolean clearExisting;

    public MessageCallable(
        final DataDroidActivity activity,
        final String message,
        final ErrorInfo type,
        final boolean clearExisting) {
      this.activityRef = new WeakReference<>(activity);
      this.message = message;
      this.type = type;
      this.clearExisting = clearExisting;
    }

    @Override
    public ErrorDialogResult call() {
      final DataDroidActivity activity;
      if ((activity = activityRef.get()) == null) {
        return null;
      }
      if (clearExisting) {
        ErrorDialogResult.dismissAll((activity));
      }

      ErrorDialogResult messageType = null;
      if (message != null && type != null) {
        if (getContainer(activity) != null) {
          messageType = MessageType.createInContainer(activity, message, type, getContainer(activity));
        } else {
          messageType = MessageType.create(activity, message, type);
        }
        messageType.show();
      }
      return messageType;
    }
  }

  /**
   * Static accessor used by MessageCallable to read the activity's container.
   */
  public static ViewGroup getContainer(DataDroidActivity dataDroidActivity) {
    return dataDroidActivity.container;
  }

  /**
   * Static accessor so the anonymous Bluetooth helper can reset the state on its outer activity.
   */
  public static void clearBluetoothStateOf(DataDroidActivity dataDroidActivity) {
    dataDroidActivity.clearBluetoothState();
  }
}
