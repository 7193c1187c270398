/*
 * Drives an end icon that clears its EditText. It fades and scales the icon in while the field has
 * text and focus, and fades it out otherwise. initialize builds one show set (scale 0.8 to 1 plus
 * alpha 0 to 1, played together) and one alpha-only hide animator. Every state change goes through
 * animateToState, which cancels one animator before starting the other. Text, focus and attach
 * events recompute the same hasTextAndFocus test, and a click empties the text before calling
 * refreshIconState.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

public class ClearTextEndIconDelegate extends EndIconDelegate {
  private static final int ANIMATION_FADE_DURATION = 100;
  private static final int ANIMATION_SCALE_DURATION = 150;

  public AnimatorSet showAnimator;
  public ValueAnimator hideAnimator;
  public final TimeInterpolator linearInterpolator;
  public final TimeInterpolator emphasizedInterpolator;

  public EditText editText;

  public final int shortDuration;
  public final int longDuration;
  public final View.OnClickListener clearClickListener = view -> clearText(view);

  /**
   * With no attached field there is nothing to clear. A null Editable is skipped, but the icon
   * state is still refreshed.
   */
  private void clearText(View view) {
    if (editText == null) {
      return;
    }

    Editable text = editText.getText();

    if (text != null) {
      text.clear();
    }

    refreshIconState();
  }

  /**
   * One listener serves both the icon and the edit text, so moving focus between them re-runs the
   * same check; hasTextAndFocus accepts focus on either view.
   */
  public final View.OnFocusChangeListener focusChangeListener =
          (view, hasFocus) -> onFocusChanged(view, hasFocus);

  public ClearTextEndIconDelegate(@NonNull com.google.android.material.textfield.a endIconLayout) {
    super(endIconLayout);
    Context context = endIconLayout.getContext();
    // Durations come from the theme. When the attribute is unset they fall back to 100 ms for the
    // fade and 150 ms for the scale.
    shortDuration =
            MotionUtils.resolveThemeDuration(context, MaterialAttrs.motionDurationShort3, ANIMATION_FADE_DURATION);
    longDuration =
            MotionUtils.resolveThemeDuration(context, MaterialAttrs.motionDurationShort3, ANIMATION_SCALE_DURATION);
    linearInterpolator =
            MotionUtils.resolveThemeInterpolator(
                    context,
                    MaterialAttrs.motionEasingLinearInterpolator,
                    AnimationUtils.LINEAR_INTERPOLATOR);
    emphasizedInterpolator =
            MotionUtils.resolveThemeInterpolator(
                    context,
                    MaterialAttrs.motionEasingEmphasizedInterpolator,
                    AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
  }

  @Override
  public void initialize() {
    // The animators are created only here, so animateToState must not run before initialize, or
    // showAnimator and hideAnimator are still null.
    setUpAnimators();
  }

  @Override
  public int getIconDrawableRes() {
    return MaterialDrawables.mtrl_ic_cancel;
  }

  @Override
  public int getContentDescriptionRes() {
    return MaterialStrings.clear_text_end_icon_content_description;
  }

  @Override
  public View.OnFocusChangeListener getOnIconFocusChangeListener() {
    return focusChangeListener;
  }

  @Override
  public View.OnClickListener getOnIconClickListener() {
    return clearClickListener;
  }

  @Override
  public View.OnFocusChangeListener getEditFocusChangeListener() {
    return focusChangeListener;
  }

  @Override
  public void setEditText(EditText editText) {
    this.editText = editText;

    // Show or hide the clear button for the current text and focus.
    textInputLayout.setEndIconVisible(hasTextAndFocus());
  }

  @Override
  public void onEndIconVisibilityChanged(boolean visible) {
    if (endLayout.w() == null) {
      return;
    }

    // Animate the icon in and out.
    animateToState(visible);
  }

  @Override
  public void refreshOnAttach() {
    if (editText != null) {
      // Posting defers the show animation to the field's message queue, so it plays after the
      // current pass. It shows the icon whether or not there is text.
      editText.post(() -> showClearIcon());
    }
  }

  private void showClearIcon() {
    animateToState(true);
  }

  @Override
  public void afterTextChanged(@NonNull Editable s) {
    // Unlike onEndIconVisibilityChanged, text changes animate the icon only when endLayout.w()
    // returns null.
    if (endLayout.w() != null) {
      return;
    }

    animateToState(hasTextAndFocus());
  }

  private void onFocusChanged(View view, boolean hasFocus) {
    animateToState(hasTextAndFocus());
  }

  public final void animateToState(boolean playShow) {
    // When endLayout.E() already equals the requested state, the chosen animator is started and
    // ended at once. It jumps to its final values and fires its listeners without a visible run.
    boolean playInReverse = endLayout.E() == playShow;

    // A show request while showAnimator is running matches neither branch and changes nothing, so
    // repeated keystrokes do not restart the fade-in. A hide request always restarts hideAnimator.
    if (playShow && !showAnimator.isRunning()) {
      hideAnimator.cancel();
      showAnimator.start();
      if (playInReverse) {
        showAnimator.end();
      }
    } else if (!playShow) {
      showAnimator.cancel();
      hideAnimator.start();
      if (playInReverse) {
        hideAnimator.end();
      }
    }
  }

  private void updateAlpha(@NonNull ValueAnimator animator) {
    float alpha = (float) animator.getAnimatedValue();
    endIconView.setAlpha(alpha);
  }

  private void updateScale(@NonNull ValueAnimator animator) {
    float scale = (float) animator.getAnimatedValue();
    endIconView.setScaleX(scale);
    endIconView.setScaleY(scale);
  }

  public final ValueAnimator createAlphaAnimator(float... values) {
    ValueAnimator animator = ValueAnimator.ofFloat(values);
    animator.setInterpolator(linearInterpolator);
    animator.setDuration(shortDuration);
    animator.addUpdateListener(animator2 -> updateAlpha(animator2));
    return animator;
  }

  public final ValueAnimator createScaleAnimator() {
    // Scale starts at 0.8 rather than 0, so the icon grows the last 20 percent while alpha runs
    // from 0 to 1 over the shorter duration.
    ValueAnimator animator = ValueAnimator.ofFloat(0.8f, 1f);
    animator.setInterpolator(emphasizedInterpolator);
    animator.setDuration(longDuration);
    animator.addUpdateListener(animator2 -> updateScale(animator2));
    return animator;
  }

  public final void setUpAnimators() {
    ValueAnimator scaleAnimator = createScaleAnimator();

    ValueAnimator alphaAnimator = createAlphaAnimator(0f, 1f);

    showAnimator = new AnimatorSet();
    showAnimator.playTogether(scaleAnimator, alphaAnimator);
    // The show listener calls endLayout.Z(true) when the set starts, while the hide listener calls
    // Z(false) only when its fade ends, so Z(false) waits for the full fade-out.
    showAnimator.addListener(
            new AnimatorListenerAdapter() {
              @Override
              public void onAnimationStart(Animator animation) {
                endLayout.Z(true);
              }
            });

    // The hide animator only fades alpha and leaves scale as the last show left it, which is 1
    // after a completed show.
    hideAnimator = createAlphaAnimator(1f, 0f);
    hideAnimator.addListener(
            new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                endLayout.Z(false);
              }
            });
  }

  /**
   * True only with an attached field, focus on the field or the icon, and at least one character;
   * for example, an empty focused field yields false.
   */
  public final boolean hasTextAndFocus() {
    return editText != null
            && (editText.hasFocus() || endIconView.hasFocus())
            && editText.getText().length() > 0;
  }
}
