/*
 * Drives the end icon of a text field backed by an AutoCompleteTextView popup. Icon clicks,
 * touches on the field and accessibility clicks all go through toggleDropdown, which opens or
 * dismisses the popup. initialize must run first, because it builds the fade animators and fetches
 * the AccessibilityManager that setDropdownShown and the text and accessibility callbacks use.
 * When the open state flips, the icon fades out, refreshIconState runs, and then it fades back in.
 * A pending-touch flag with a 300 ms timestamp stops a touch or popup dismiss and the icon click
 * that follows from toggling twice.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ExposedDropdownEndIconDelegate extends BaseEndIconDelegate {
    /**
     * Fixed to true, so the dismiss listener is installed, the mtrl_dropdown_arrow icon is used,
     * and toggles go through the fade animation.
     */
    public static final boolean useDismissListener = true;
    public final View.OnClickListener clickListener = v -> this.onDropdownIconClick(v);
    public final View.OnFocusChangeListener focusChangeListener =
            (v, hasFocus) -> onFocusChanged(v, hasFocus);
    public final AccessibilityManagerHelper.TouchExplorationListener endIconChangeListener = enabled ->
            updateImportantForAccessibility(enabled);
    @Nullable public AutoCompleteTextView autoCompleteTextView;
    public final int fadeInDuration;
    public final int fadeOutDuration;
    @NonNull public final TimeInterpolator animationInterpolator;
    @Nullable public ValueAnimator fadeOutAnimator;
    public ValueAnimator fadeInAnimator;
    public AccessibilityManager accessibilityManager;
    /**
     * Set after a touch or a popup dismiss; while it is set and not stale, the next toggleDropdown
     * only clears it instead of toggling.
     */
    public boolean isDropdownTouchPending;
    /**
     * Starts at Long.MAX_VALUE, so before any touch the current time minus it is negative and
     * isLastTouchStale reports stale.
     */
    public long lastDropdownTouchTime = Long.MAX_VALUE;
    public boolean isFocused;
    public boolean isDropdownOpen;

    public ExposedDropdownEndIconDelegate(@NonNull com.google.android.material.textfield.a textInputLayout) {
        super(textInputLayout);
        // Durations come from the theme attribute, falling back to 67 ms for the fade-in and 50 ms
        // for the fade-out.
        fadeInDuration = ThemeMotion.resolveDuration(

                textInputLayout.getContext(), MaterialAttrs.motionDurationShort3, 67);
        fadeOutDuration = ThemeMotion.resolveDuration(

                textInputLayout.getContext(), MaterialAttrs.motionDurationShort3, 50);
        animationInterpolator =
                ThemeMotion.resolveInterpolator(
                        textInputLayout.getContext(),
                        MaterialAttrs.motionEasingLinearInterpolator,
                        Interpolators.LINEAR);
    }

    @NonNull
    public static AutoCompleteTextView castToAutoCompleteTextView(@Nullable EditText editText) {
        // Any other EditText type, and null too, fails at once because every popup call needs an
        // AutoCompleteTextView.
        if (!(editText instanceof AutoCompleteTextView)) {
            throw new RuntimeException(
                    "EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being"
                            + " used.");
        }
        return (AutoCompleteTextView) editText;
    }

    private void updateDropdownState() {
        // Syncs the icon with the popup's real visibility and sets the pending-touch flag to match
        // it.
        boolean isPopupShowing = autoCompleteTextView.isPopupShowing();
        setDropdownShown(isPopupShowing);
        isDropdownTouchPending = isPopupShowing;
    }

    private void applyAnimatedAlpha(@NonNull ValueAnimator animator) {
        float alpha = (float) animator.getAnimatedValue();
        endIconView.setAlpha(alpha);
    }

    private void onDropdownIconClick(View view) {
        toggleDropdown();
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        // Losing focus marks the dropdown closed and clears any pending touch, so the next
        // interaction starts fresh.
        this.isFocused = hasFocus;
        refreshIconState();
        if (!hasFocus) {
            setDropdownShown(false);
            isDropdownTouchPending = false;
        }
    }

    private void updateImportantForAccessibility(boolean endIconVisible) {
        if (this.autoCompleteTextView == null) {
            return;
        }

        // Only a non-editable field changes: 2 (Android's IMPORTANT_FOR_ACCESSIBILITY_NO) hides
        // the icon when the listener reports true, and 1 (YES) exposes it otherwise.
        if (!EditTextChecks.isEditable(this.autoCompleteTextView)) {
            ViewAccessibility.setImportantForAccessibility(endIconView, endIconVisible ? 2 : 1);
        }
    }

    private boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP toggles. A stale pending flag is cleared first so it cannot swallow this
        // toggle, then the touch is recorded so an icon click within 300 ms does not toggle again.
        // Returning false lets the view's own touch handling continue.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isLastTouchStale()) {
                isDropdownTouchPending = false;
            }
            toggleDropdown();
            recordDropdownTouch();
        }
        return false;
    }

    private void onDismiss() {
        // A dismiss is recorded as a touch, so an icon click arriving within 300 ms only clears
        // the flag instead of reopening the popup.
        recordDropdownTouch();
        setDropdownShown(false);
    }

    @Override
    public boolean isHintSupported() {
        return true;
    }

    @Override
    public int getIconContentDescription() {
        return MaterialStrings.exposed_dropdown_menu_content_description;
    }

    @Override
    public int getIconResId() {
        return useDismissListener ? MaterialDrawables.mtrl_dropdown_arrow : MaterialDrawables.mtrl_ic_arrow_drop_down;
    }

    @Override
    public View.OnFocusChangeListener getOnFocusChangeListener() {
        return focusChangeListener;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    @Override
    public boolean isIconVisibleForState(int state) {
        // The icon is hidden only for state 0.
        return state != 0;
    }

    /**
     * Each animation frame writes the animated float straight to the end icon's alpha, for example
     * from 0f to 1f for a fade-in.
     */
    public final ValueAnimator createAlphaAnimator(int durationMillis, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setInterpolator(animationInterpolator);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(this::applyAnimatedAlpha);
        return animator;
    }

    @Override
    public boolean isAnimationSupported() {
        return true;
    }

    public final void setupAnimators() {
        fadeInAnimator = createAlphaAnimator(fadeInDuration, 0f, 1f);
        fadeOutAnimator = createAlphaAnimator(fadeOutDuration, 1f, 0f);
        // Chaining refreshIconState and the fade-in onto the end of the fade-out swaps the icon
        // while it is fully transparent.
        fadeOutAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        refreshIconState();
                        fadeInAnimator.start();
                    }
                });
    }

    public final void setDropdownShown(boolean shown) {
        // Calls that repeat the current state are ignored, so an animation runs only on a real
        // change. Cancelling the fade-in first keeps it from overlapping the new fade-out.
        // setupAnimators must have run, or the animators are null.
        if (isDropdownOpen != shown) {
            isDropdownOpen = shown;
            fadeInAnimator.cancel();
            fadeOutAnimator.start();
        }
    }

    public final void setupAutoCompleteListeners() {
        autoCompleteTextView.setOnTouchListener(this::onTouch);
        if (useDismissListener) {
            autoCompleteTextView.setOnDismissListener(this::onDismiss);
        }
        autoCompleteTextView.setThreshold(0); // Always show dropdown
    }

    public final void toggleDropdown() {
        if (autoCompleteTextView == null) {
            return;
        }

        // A stale pending touch no longer blocks the toggle
        if (isLastTouchStale()) {
            isDropdownTouchPending = false;
        }
        // Example: a touch at t=1000 sets the pending flag. An icon click at t=1200 is 200 ms
        // later, not stale, so it only clears the flag. A click at t=1400 then finds the flag
        // clear and toggles.
        if (!isDropdownTouchPending) {
            if (useDismissListener) {
                setDropdownShown(!isDropdownOpen);
            } else {
                isDropdownOpen = !isDropdownOpen;
                refreshIconState();
            }
            // Opening takes focus before showing the popup, which fits onFocusChanged: it marks
            // the dropdown closed whenever focus is lost.
            if (isDropdownOpen) {
                autoCompleteTextView.requestFocus();
                autoCompleteTextView.showDropDown();
            } else {
                autoCompleteTextView.dismissDropDown();
            }
        } else {
            isDropdownTouchPending = false;
        }
    }

    public final void recordDropdownTouch() {
        isDropdownTouchPending = true;
        lastDropdownTouchTime = System.currentTimeMillis();
    }

    @Override
    public void onAfterTextChanged(Editable editable) {
        if (accessibilityManager.isTouchExplorationEnabled()
                && EditTextChecks.isEditable(autoCompleteTextView)
                && !endIconView.hasFocus()) {
            // Dismiss the dropdown while touch exploration is on, unless the icon has focus
            autoCompleteTextView.dismissDropDown();
        }
        // Posting runs updateDropdownState on a later pass of the view's message queue, after this
        // text callback has returned.
        autoCompleteTextView.post(this::updateDropdownState);
    }

    @Override
    public void onEditTextAttached(@Nullable EditText editText) {
        // Throws if the attached field is not an AutoCompleteTextView, before any listener is set.
        autoCompleteTextView = castToAutoCompleteTextView(editText);
        setupAutoCompleteListeners();
        endLayout.setErrorIconDrawable(null);

        // Hide the icon from accessibility when the field is not editable and touch exploration is on
        if (!EditTextChecks.isEditable(editText)
                && accessibilityManager.isTouchExplorationEnabled()) {
            ViewAccessibility.setImportantForAccessibility(endIconView, 2);
        }
        endLayout.setEndIconVisible(true);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(
            @NonNull View host, @NonNull AccessibilityNodeInfoWrapper info) {
        // Reporting a non-editable field as a Spinner presents it to accessibility services as a
        // selection control rather than a text box.
        if (!EditTextChecks.isEditable(autoCompleteTextView)) {
            info.setClassName(Spinner.class.getName());
        }

        if (info.isShowingHintText()) {
            info.setHintText(null);
        }
    }

    @Override
    public void onAccessibilityEvent(
            @NonNull View host, @NonNull AccessibilityEvent event) {
        // Only a non-editable field handles events here, and only while accessibility is enabled;
        // editable fields keep normal text behaviour.
        if (!accessibilityManager.isEnabled()
                || EditTextChecks.isEditable(autoCompleteTextView)) {
            return;
        }

        // Accessibility focus while the state says open but the popup is gone is treated like a
        // click, which closes the state to match. The touch is then recorded so a click within 300
        // ms is ignored.
        boolean possiblyTouchExplorationWithExternalKeyboard =
                event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                        && isDropdownOpen
                        && !autoCompleteTextView.isPopupShowing();
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED
                || possiblyTouchExplorationWithExternalKeyboard) {
            toggleDropdown();
            recordDropdownTouch();
        }
    }

    @Override
    public void initialize() {
        setupAnimators();
        accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Override
    public void onDetach() {
        // Removes the listeners set by setupAutoCompleteListeners; it does nothing if no field was
        // ever attached.
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setOnTouchListener(null);
            if (useDismissListener) {
                autoCompleteTextView.setOnDismissListener(null);
            }
        }
    }

    @Override
    public AccessibilityManagerHelper.TouchExplorationListener getOnEndIconChangedListener() {
        return endIconChangeListener;
    }

    @Override
    public boolean isDropdownFocused() {
        return isFocused;
    }

    @Override
    public boolean isDropdownOpenState() {
        return isDropdownOpen;
    }

    @Override
    public boolean isTextInputEditable() {
        return true;
    }

    /**
     * Returns true when the last dropdown touch lies more than 300 ms back,
     * or when the clock went backwards since then.
     */
    public final boolean isLastTouchStale() {
        long currentTime = System.currentTimeMillis();
        // Example: a touch at 1000 and a check at 1250 give 250, not stale; a check at 1301 gives
        // 301, which is stale.
        long difference = currentTime - lastDropdownTouchTime;
        return (difference < 0 || difference > 300);
    }
}
