/*
 * Shows one club for editing, built from the EquipmentItem that the launching intent carries under
 * CLUB_EXTRA. The activity is its own navigator, so the ClubInfoModel calls back into it. Those
 * callbacks are moved onto the UI thread, where they swap the single tracked dialog, show an error
 * message, or finish. On finish, the chosen club is serialized back under the same extra, which is
 * where the KZN setup screen reads it from the result.
 */
package org.melriria.game.ui.remy.setup.club;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import org.melriria.game.R;
import org.melriria.game.ui.base.ScreenHistoryActivity;

import unnamed.EquipmentItem;
import unnamed.MessageType;
import unnamed.ClubSelectCallbacks;
import unnamed.ClubInfoModel;
import unnamed.DialogBuilder;
import unnamed.AppUtils;
import unnamed.ClubBinding;
import unnamed.ScreenType;

public class RemySetupClubActivity
  extends ScreenHistoryActivity<ScreenType, ClubSelectCallbacks, ClubInfoModel>
  implements ClubSelectCallbacks
{
  /**
   * The same key carries the club in and the club back out, so a caller reads the result with this
   * constant.
   */
  public static String CLUB_EXTRA = "remy_club_object";
  
  public DialogBuilder dialog;
  public ClubBinding binding;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getViewModel()
      .start();
  }
  
  
  @Override
  public View createContentView(Bundle savedInstanceState)
  {
    binding = ClubBinding.inflate(LayoutInflater.from(this));
    binding.setModel(getViewModel());
    return binding.getRoot();
  }
  
  @Override
  public ClubInfoModel createViewModel(Bundle savedInstanceState)
  {
    // If the intent has no such extra, getSerializableExtra returns null and the model is built
    // with a null item.
    EquipmentItem item = (EquipmentItem) getIntent().getSerializableExtra(CLUB_EXTRA);
    return new ClubInfoModel(savedInstanceState, item, this);
  }
  
  @Override
  public ClubSelectCallbacks createNavigator()
  {
    return this;
  }
  
  @Override
  public void finishWithResult(boolean hasData, Bundle data)
  {
    // A null bundle gives a result with no intent at all rather than an empty one. Passing 0, 0
    // after finish suppresses the closing animation, matching the launch in the KZN setup screen.
    setResult(hasData ? RESULT_OK : RESULT_CANCELED, data == null ? null :
      new Intent().replaceExtras(data));
    finish();
    overridePendingTransition(0, 0);
  }
  
  @Override
  public void setCallback(EquipmentItem club)
  {
    Bundle bundle = new Bundle();
    bundle.putSerializable(CLUB_EXTRA, club);
    finishWithResult(true, bundle);
  }
  
  @Override
  public void dismissDialog()
  {
    // Clearing the field keeps the invariant that dialog is either the shown dialog or null, so a
    // repeated dismiss does nothing.
    AppUtils.dismissDialogInterface(dialog);
    dialog = null;
  }
  
  /** The model is done creating the maker or model (either way): the progress dialog goes. */
  @Override
  public void onConfirm()
  {
    runOnUiThread(this::dismissDialog);
  }
  
  @Override
  public void onCancel()
  {
    runOnUiThread(this::showProgressDialog);
  }
  
  /** The navigator's refresh: the club's data are loaded again. */
  @Override
  public void refresh()
  {
    getViewModel().start();
  }
  
  @Override
  public void onRefresh()
  {
    runOnUiThread(this::showAddFailed);
  }
  
  @Override
  public void showDialog(DialogBuilder dialogBuilder)
  {
    runOnUiThread(() -> replaceDialog(dialogBuilder));
  }
  
  private void replaceDialog(DialogBuilder dialogBuilder)
  {
    // Only one dialog is tracked at a time, so the old one goes before the new one takes its
    // place; a null builder just clears the current dialog.
    dismissDialog();
    dialog = dialogBuilder;
    if (dialog != null)
    {
      dialog.show();
    }
  }
  
  private void showAddFailed()
  {
    MessageType.show(this, R.string.manufacturer_could_not_add, MessageType.ERROR);
  }
  
  private void showProgressDialog()
  {
    // No loading dialog is built once the activity is finishing, for example after setCallback has
    // already called finish.
    if (isFinishing())
    {
      return;
    }
    
    DialogBuilder progress = DialogBuilder.create(this, getLifecycleSubject())
      .showLoadingDefault()
      .setOnCancelListener((DialogInterface.OnCancelListener) null, false)
      .build();
    showDialog(progress);
  }
}
