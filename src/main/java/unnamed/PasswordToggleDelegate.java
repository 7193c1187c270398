/*
 * Makes an end icon toggle an EditText between masked and plain text. A click swaps the
 * transformation method on the attached field, puts the cursor back and refreshes the icon. Text
 * changes and setEditText refresh the icon as well. The icon reads as checked when the field has
 * no PasswordTransformationMethod set.
 */
package unnamed;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

public class PasswordToggleDelegate extends EndIconBehavior {

  /**
   * Sends each icon click to onToggleClick.
   */
  public final View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View view) {
      onToggleClick(view);
    }
  };
  public EditText editText;
  public int iconRes;

  public PasswordToggleDelegate(com.google.android.material.textfield.a textInputLayout, int endIconResId) {
    super(textInputLayout);
    // Uses the default eye icon unless the constructor gets a nonzero resource id, since 0 means
    // no custom icon.
    this.iconRes = DrawableIds.design_password_eye;
    if (endIconResId != 0) {
      this.iconRes = endIconResId;
    }

  }

  public static boolean isPasswordInput(final EditText editText) {
    // True only for a non-null field whose input type exactly equals one of the four password
    // variation constants.
    return null != editText && (editText.getInputType() == InputType.TYPE_NUMBER_VARIATION_PASSWORD || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    this.refreshIconState();
  }

  @Override
  public int getIconContentDescription() {
    return StringIds.password_toggle_content_description;
  }

  @Override
  public int getIconResId() {
    return this.iconRes;
  }

  @Override
  public boolean isIconCheckable() {
    return true;
  }

  @Override
  public boolean isIconChecked() {
    return !this.isPasswordVisible();
  }

  @Override
  public View.OnClickListener getClickListener() {
    return this.clickListener;
  }

  @Override
  public void setEditText(EditText editText) {
    this.editText = editText;
    this.refreshIconState();
  }

  @Override
  public void hidePasswordIfInput() {
    // Masks the text only when the field's input type is one of those password variations.
    if (isPasswordInput(editText)) {
      editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
  }

  @Override
  public void hidePassword() {
    if (null != editText) {
      editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

  }

  public final boolean isPasswordVisible() {
    // True only when a field is attached and it currently has a PasswordTransformationMethod set;
    // a null field gives false.
    return this.editText != null && this.editText.getTransformationMethod() instanceof PasswordTransformationMethod;
  }

  private void onToggleClick(View viewRaw) {
    // With no field attached yet, a click does nothing.
    if (this.editText == null) {
      return;
    }

    // The selection end is saved before the switch and restored after it. A negative value means
    // there is no selection, so it is not restored.
    int selection = this.editText.getSelectionEnd();
    if (this.isPasswordVisible()) {
      this.editText.setTransformationMethod(null);
    } else {
      this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    if (selection >= 0) {
      this.editText.setSelection(selection);
    }

    this.refreshIconState();
  }


}
