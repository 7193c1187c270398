/*
 * Shows a top-aligned dialog where the player picks which sides of a Nassau press to call: front,
 * back or overall. The choice is reported through OnPressSelectedListener. Only the sides passed
 * in get their row shown and wired, and any checkbox change enables or disables the press button.
 * showDialog fills the view fields, so the other methods need it to have run first.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;

public class PressCallDialog implements CompoundButton.OnCheckedChangeListener {

  public Button pressButton;
  public CheckBox frontCheckBox;
  public CheckBox backCheckBox;
  public CheckBox overallCheckBox;

  public interface OnPressSelectedListener {
    void onSelected(List<PressSide> selected);
  }

  /**
   * Clicking the row flips its checkbox, which fires onCheckedChanged just as a direct tap would.
   */
  public final void bindCheckBox(View view, final CheckBox checkBox) {
    view.setVisibility(View.VISIBLE);
    view.setOnClickListener(v -> toggleCheckBox(checkBox, v));
    checkBox.setOnCheckedChangeListener(this);
  }

  /**
   * The clicked view is not used; only the checkbox state flips.
   */
  public static void toggleCheckBox(CheckBox checkBox, View v) {
    checkBox.setChecked(!checkBox.isChecked());
  }

  public void showDialog(final Context context, List<PressSide> sides,
                         final OnPressSelectedListener callback) {

    final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
    dialog.setContentView(R.layout.dialog_press_call);
    dialog.getWindow().setGravity(Gravity.TOP);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    // Outside touches do not cancel; any cancel is routed to AppUtils.dismissDialogInterface.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnCancelListener(AppUtils::dismissDialogInterface);
    dialog.show();

    View frontRelative = dialog.findViewById(R.id.rel_press_front);
    View backRelative = dialog.findViewById(R.id.rel_press_back);
    View overallRelative = dialog.findViewById(R.id.rel_press_overall);

    frontCheckBox = dialog.findViewById(R.id.cb_press_front);
    backCheckBox = dialog.findViewById(R.id.cb_press_back);
    overallCheckBox = dialog.findViewById(R.id.cb_press_overall);

    Button cancel = dialog.findViewById(R.id.btn_cancel);
    pressButton = dialog.findViewById(R.id.btn_press);

    TextView nassauPressInfo = dialog.findViewById(R.id.tv_press_info);

    // A side listed twice is bound twice, which only sets the same listeners again.
    for (PressSide side: sides) {
      if (side == PressSide.FRONT) {
        bindCheckBox(frontRelative, frontCheckBox);
      }
      if (side == PressSide.BACK) {
        bindCheckBox(backRelative, backCheckBox);
      }
      if (side == PressSide.OVERALL) {
        bindCheckBox(overallRelative, overallCheckBox);
      }
    }

    pressButton.setOnClickListener(v -> submitSelection(dialog, callback, v));
    cancel.setOnClickListener(v -> dismissDialog(dialog, v));
    nassauPressInfo.setOnClickListener(v -> showNassauPressInfo(context, v));
  }

  /**
   * Collects the checked sides in front, back, overall order and dismisses the dialog before
   * passing the list to the callback.
   */
  private void submitSelection(Dialog dialog, OnPressSelectedListener callback, View v) {
    List<PressSide> sides = new ArrayList<>(2);
    if (frontCheckBox.isChecked()) {
      sides.add(PressSide.FRONT);
    }
    if (backCheckBox.isChecked()) {
      sides.add(PressSide.BACK);
    }
    if (overallCheckBox.isChecked()) {
      sides.add(PressSide.OVERALL);
    }
    AppUtils.dismissDialog(dialog);
    callback.onSelected(sides);
  }

  public static void showNassauPressInfo(Context context, View v) {
    DialogHelper.showSimpleInfo(context,
      context.getString(R.string.game_type_info_nassau_press_title),
      context.getString(R.string.game_type_info_nassau_press));
  }
/**
 * Event Handler
 * */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    updatePressButton();
  }
/** Helper Methods */
  public final boolean updatePressButton() {
    if (frontCheckBox.isChecked() || backCheckBox.isChecked() || overallCheckBox.isChecked()) {
      pressButton.setEnabled(true);
      return false;
    }
    pressButton.setEnabled(false);
    return true;
  }

  public static void dismissDialog(Dialog dialog, View v) {
    AppUtils.dismissDialog(dialog);
  }

}
