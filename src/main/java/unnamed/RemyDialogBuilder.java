/*
 * Collects dialog settings through chained setters into pendingParams, then builds a themed Dialog
 * from them once. build() moves pendingParams into params and nulls pendingParams, so the builder
 * is single-use and every setter must run before it. build inflates the layout, adds the icon and
 * buttons, and wires dismiss and cancel handling through a view model made from params. It returns
 * a DialogBuilder that wraps the Dialog and the completion observable. Buttons have two modes:
 * with an ObservableInt state all three are made and the state shows one, otherwise only buttons
 * with text are added.
 */
package unnamed;

import io.reactivex.Observable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ObservableInt;

import io.reactivex.ObservableEmitter;

import org.melriria.game.R;
import org.melriria.game.views.FontTextView;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

@SuppressWarnings({"WeakerAccess", "unused", "ConstantConditions"})
public class RemyDialogBuilder {
	// params is the set frozen by build() and read by the click, dismiss, cancel and back-press
	// callbacks afterwards; pendingParams gathers setter values until build and is null after it.
	public AlertParams params;
	public AlertParams pendingParams;

	public RemyDialogBuilder(Activity activity, Observable o) {
		pendingParams = new AlertParams();
		pendingParams.activity = activity;
		pendingParams.completion = o;
	}

	// Giving a state switches addButtons into state mode. The flag here fills dismissOnButton,
	// which is separate from AlertParams.autoDismiss set by setAutoDismiss.
	public RemyDialogBuilder setObservableButtons(ObservableInt obsState, boolean autoDismiss) {
		pendingParams.buttonState = obsState;
		pendingParams.dismissOnButton = autoDismiss;
		return this;
	}

	public RemyDialogBuilder setTopButton(CharSequence btnText, DialogInterface.OnClickListener listener) {
		pendingParams.topButtonText = btnText;
		pendingParams.topButtonListener = listener;
		return this;
	}

	public RemyDialogBuilder setMiddleButton(CharSequence  btnText, DialogInterface.OnClickListener listener) {
		pendingParams.middleButtonText = btnText;
		pendingParams.middleButtonListener = listener;
		return this;
	}

	public RemyDialogBuilder setBottomButton(CharSequence btnText, DialogInterface.OnClickListener listener) {
		pendingParams.bottomButtonText = btnText;
		pendingParams.bottomButtonListener = listener;
		return this;
	}

	// Used by the top button in state mode; the listener gets BUTTON_POSITIVE, and the dialog is
	// dismissed only when dismissOnButton is set.
	private void onTopButtonClick(DialogBuilder dialog, View view) {
		if (params.topButtonListener != null) {
			params.topButtonListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
		}
		if(params.dismissOnButton) {
			AppUtils.dismissDialogInterface(dialog);
		}
	}

	// Used by the middle button in state mode; the listener gets BUTTON_NEUTRAL.
	private void onMiddleButtonClick(DialogBuilder dialogInterface, View view) {
		if (params.middleButtonListener != null) {
			params.middleButtonListener.onClick(dialogInterface, AlertDialog.BUTTON_NEUTRAL);
		}
		if(params.dismissOnButton) {
			AppUtils.dismissDialogInterface(dialogInterface);
		}
		AppUtils.dismissDialogInterface(dialogInterface);
	}

	private void onBottomButtonClick(DialogBuilder dialog, View view) {
		if (params.bottomButtonListener != null) {
			params.bottomButtonListener.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
		}
		AppUtils.dismissDialogInterface(dialog);
	}

	// Used by the bottom button in state mode; the listener gets BUTTON_NEGATIVE.
	private void onBottomButtonDismiss(DialogBuilder dialog, View view) {
		if (params.bottomButtonListener != null) {
			params.bottomButtonListener.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
		}
		if(params.dismissOnButton) {
			AppUtils.dismissDialogInterface(dialog);
		}
		AppUtils.dismissDialogInterface(dialog);
	}

	// In plain mode the top and middle buttons use this and the next handler, which dismiss after
	// the listener whatever dismissOnButton holds.
	private void onTopButtonDismiss(DialogBuilder dialog, View view) {
		if (params.topButtonListener != null) {
			params.topButtonListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
		}
		AppUtils.dismissDialogInterface(dialog);
	}

	private void onMiddleButtonDismiss(DialogBuilder dialog, View view) {
		if (params.middleButtonListener != null) {
			params.middleButtonListener.onClick(dialog, AlertDialog.BUTTON_NEUTRAL);
		}
		AppUtils.dismissDialogInterface(dialog);
	}


	public RemyDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
		pendingParams.onDismissListener = listener;
		return this;
	}

	// cancelable also governs back presses and outside taps; when it is false, build never
	// registers this cancel listener.
	public RemyDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener, boolean isCancelable) {
		pendingParams.onCancelListener = cancelListener;
		pendingParams.cancelable = isCancelable;
		return this;
	}

	// Clearing customViewSource makes build take the view branch, though build checks customView
	// first in any case.
	public RemyDialogBuilder setCustomView(View view) {
		pendingParams.customView = view;
		pendingParams.customViewSource = null;
		return this;
	}

	// The user's listener receives the DialogBuilder wrapper rather than the raw Dialog. The
	// isDisposed check keeps the view model from being disposed twice.
	private void onDismissCallback(DialogBuilder dialogInterface, RemySetupDialogViewModel dismissHandler,
	                               DialogInterface dialog) {
		if (params.onDismissListener != null) {
			params.onDismissListener.onDismiss(dialogInterface);
		}
		if (!dismissHandler.isDisposed()) {
			dismissHandler.dispose();
		}
	}

	private void onCancelCallback(DialogBuilder dialog, DialogInterface di) {
		if (params.onCancelListener != null) {
			params.onCancelListener.onCancel(dialog);
		}
	}

	// Defaults: cancelable, autoDismiss, CENTER gravity and BLACK theme; iconResId 0 means no
	// icon.
	public static class AlertParams {
		public Activity activity;
		public Observable titleSource;
		public Observable extraSource;
		public Observable messageSource;
		public Observable iconSource;
		public int iconResId;
		public Observable customViewSource;
		public View customView;
		public DialogInterface.OnDismissListener onDismissListener;
		public DialogInterface.OnCancelListener onCancelListener;
		public boolean cancelable = true;
		public boolean autoDismiss = true;
		public DialogBuilder.Gravity gravity = DialogBuilder.Gravity.CENTER;
		public DialogTheme theme = DialogTheme.BLACK;
		public Observable completion;
		public ObservableInt buttonState;
		public boolean dismissOnButton;
		public CharSequence topButtonText;
		public CharSequence middleButtonText;
		public CharSequence bottomButtonText;
		public DialogInterface.OnClickListener topButtonListener;
		public DialogInterface.OnClickListener bottomButtonListener;
		public DialogInterface.OnClickListener middleButtonListener;
	}

	public DialogBuilder build() {
		// From here on pendingParams is null, so any further setter call on this builder throws a
		// NullPointerException.
		params = pendingParams;
		pendingParams = null;
		ContextThemeWrapper contextThemeWrapper =
				new ContextThemeWrapper(params.activity, params.theme.theme);
		// Back presses are ignored unless cancelable; getParams reads the frozen params through
		// the outer builder.
		Dialog dialog =
				new Dialog(contextThemeWrapper, params.gravity.theme) {
					@Override
					public void onBackPressed() {
						if (getParams(RemyDialogBuilder.this).cancelable) {
							super.onBackPressed();
						}
					}
				};
		DialogBuilder dialogInterface = new DialogBuilder(dialog, params.completion);
		// TOP maps to Gravity.TOP; any other gravity centers the window.
		dialog.getWindow().setGravity(params.gravity == DialogBuilder.Gravity.TOP ? Gravity.TOP :
				Gravity.CENTER);
		RemySetupDialogBinding binding = RemySetupDialogBinding.inflate(dialog.getLayoutInflater());
		// addIcon and addButtons read params.activity, so they must run before it is cleared at
		// the end of build.
		addIcon(binding.getRoot());
		addButtons(binding.getRoot(), dialogInterface);
		// The view model gets the frozen params and the wrapper; onDismissCallback disposes it
		// when the dialog goes away.
		RemySetupDialogViewModel dismissHandler = new RemySetupDialogViewModel(params, dialogInterface);
		dialog.setOnDismissListener(di -> onDismissCallback(dialogInterface, dismissHandler, di));
		dialog.setCanceledOnTouchOutside(params.cancelable);
		dialog.setCancelable(params.cancelable);
		if (params.cancelable) {
			dialog.setOnCancelListener(di -> onCancelCallback(dialogInterface, di));
		}

		// A direct customView wins over customViewSource. The source path instead inflates
		// DialogContentBinding into the same container and binds it to the view model.
		if (params.customView != null) {
			FrameLayout customViewLayout =
					binding.getRoot().findViewById(R.id.dialog_layout_custom_view_layout);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MATCH_PARENT,
					WRAP_CONTENT);
			customViewLayout.addView(params.customView, layoutParams);
		} else if (params.customViewSource != null) {
			ViewGroup root = binding.getRoot().findViewById(R.id.dialog_layout_custom_view_layout);
			DialogContentBinding dialogContentBinding =
					DialogContentBinding.inflate(dialog.getLayoutInflater(), root, true);
			dialogContentBinding.setViewModel(dismissHandler);
		}

		binding.setViewModel(dismissHandler);

		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(MATCH_PARENT
				, WRAP_CONTENT);
		// Horizontal padding becomes the left and right margins, and vertical padding the top and
		// bottom margins, of the dialog content.
		int horizontalPadding = params.activity.getResources()
				.getDimensionPixelSize(R.dimen.remy_dialog_horizontal_padding);
		int verticalPadding = params.activity.getResources()
				.getDimensionPixelSize(R.dimen.remy_dialog_vertical_padding);
		layoutParams.setMargins(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		dialog.setContentView(binding.getRoot() , layoutParams);
		// Drops params' references to the activity and completion once built; the wrapper already
		// received completion, and the later callbacks in this class read only listeners,
		// cancelable and dismissOnButton.
		params.activity = null;
		params.completion = null;
		return dialogInterface;
	}

	public static AlertParams getParams(RemyDialogBuilder b) {
		return b.params;
	}

	// A drawable id is set on an ImageView inflated from a template, and a layout id is inflated
	// as-is. For example, setIconObservable(null) stores a layout id and takes the second branch.
	// Any other resource type throws. Inflating with attachToRoot false and then calling addView
	// applies the container's layout params.
	public final void addIcon(View root) {
		if (params.iconResId != 0) {
			Resources resources = params.activity.getResources();
			String resourceType = resources.getResourceTypeName(params.iconResId);
			ViewGroup iconContainer = root.findViewById(R.id.dialog_layout_icon_layout);
			View headerIcon;
			if ("drawable".equals(resourceType)) {
				headerIcon =
						LayoutInflater.from(params.activity).inflate(R.layout.remy_dialog_title_icon_image_view,
								iconContainer, false);
				((ImageView) headerIcon).setImageResource(params.iconResId);
			} else if ("layout".equals(resourceType)) {
				headerIcon =
						LayoutInflater.from(params.activity).inflate(params.iconResId, iconContainer,
								false);
			} else {
				throw new RuntimeException(
						"Header icon Resource ID must be \"Drawable\" " + "resource or " + "\"Layout\" resource, but resource is:" +
								resourceType);
			}
			iconContainer.addView(headerIcon);
		}
	}

	public final void addButtons(View dialogView, DialogBuilder dialog) {
        ViewGroup buttonContainer =
                dialogView.findViewById(R.id.dialog_layout_controls_layout);
		// State mode: all three buttons are inflated even without text, and a textless one is set
		// GONE and never added, so the state cannot show it. Casting to LinearLayout.LayoutParams
		// needs the container to be a LinearLayout; weight 1 shares the row equally.
		if(params.buttonState != null){
			ContextThemeWrapper topBtnTheme =
					new ContextThemeWrapper(params.activity, R.style.RemyButton_SetupDialog_Bottom_Inactive);
			FontTextView onlyBtn =
					(FontTextView) LayoutInflater.from(topBtnTheme).inflate(R.layout.remy_button, buttonContainer, false);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) onlyBtn.getLayoutParams();
			params1.weight = 1;

			if(params.topButtonText != null) {
				onlyBtn.setText(params.topButtonText);
				onlyBtn.setOnClickListener(v -> onTopButtonClick(dialog , v));
				buttonContainer.addView(onlyBtn);
			} else {
				onlyBtn.setVisibility(GONE);
			}

			ContextThemeWrapper middleBtnTheme =
					new ContextThemeWrapper(params.activity, R.style.RemyButton_SetupDialog_Middle);
			FontTextView middleBtn =
					(FontTextView) LayoutInflater.from(middleBtnTheme).inflate(R.layout.remy_button, buttonContainer, false);
			LinearLayout.LayoutParams middleParams = (LinearLayout.LayoutParams) middleBtn.getLayoutParams();
			middleParams.weight = 1;
			if(params.middleButtonText != null) {
				// The middle text is styled and emphasized, the bottom text only styled, and the
				// top text is set unformatted.
				CharSequence middle = new ClubNameFormatter(params.activity, params.middleButtonText.toString()).styled().emphasized().build();
				middleBtn.setText(middle);
				middleBtn.setOnClickListener(v -> onMiddleButtonClick(dialog , v));
				buttonContainer.addView(middleBtn);
			} else {
				middleBtn.setVisibility(GONE);
			}


			ContextThemeWrapper bottomBtnTheme =
					new ContextThemeWrapper(params.activity, R.style.RemyButton_SetupDialog_Bottom);
			FontTextView bottomBtn =
					(FontTextView) LayoutInflater.from(bottomBtnTheme).inflate(R.layout.remy_button, buttonContainer, false);
			LinearLayout.LayoutParams bottonBtnParams = (LinearLayout.LayoutParams) bottomBtn.getLayoutParams();
			bottonBtnParams.weight = 1;
			if(params.bottomButtonText != null) {
				CharSequence bottom= new ClubNameFormatter(params.activity, params.bottomButtonText.toString()).styled().build();
				bottomBtn.setText(bottom);
				bottomBtn.setOnClickListener(v -> onBottomButtonDismiss(dialog , v));
				buttonContainer.addView(bottomBtn);
			} else {
				bottomBtn.setVisibility(GONE);
			}

			// The button state picks the single visible button: -1 bottom, 0 middle, 1 top.
        	androidx.databinding.Observable.OnPropertyChangedCallback observer = new androidx.databinding.Observable.OnPropertyChangedCallback(){
				@Override
				public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
					// Values other than -1, 0 or 1 leave every button's visibility as it was.
					int state = ((ObservableInt) sender).get();
					switch (state){
						case -1:
							onlyBtn.setVisibility(GONE);
							middleBtn.setVisibility(GONE);
							bottomBtn.setVisibility(VISIBLE);
							break;
						case 0:
							onlyBtn.setVisibility(GONE);
							middleBtn.setVisibility(VISIBLE);
							bottomBtn.setVisibility(GONE);
							break;
						case 1:
							onlyBtn.setVisibility(VISIBLE);
							middleBtn.setVisibility(GONE);
							bottomBtn.setVisibility(GONE);
							break;
						default:
							break;
					}
				}
			};
			// Applies the current state once now; the observer then follows it while the buttons
			// are attached.
			observer.onPropertyChanged(params.buttonState , 0);
			// Held in a local so the attach listener keeps the same ObservableInt for add and
			// remove.
			ObservableInt buttonState = params.buttonState;
			// The callback is registered only while the container is attached, so the
			// ObservableInt stops referencing these buttons after detach. Re-applying the state on
			// attach picks up changes made while detached.
			buttonContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					observer.onPropertyChanged(buttonState, 0);
					buttonState.addOnPropertyChangedCallback(observer);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					buttonState.removeOnPropertyChangedCallback(observer);
				}
			});
		} else {
			// Plain mode: only buttons with text are created, and here the top button takes the
			// Middle style.
			if (params.topButtonText != null) {
				ContextThemeWrapper topBtnTheme =
						new ContextThemeWrapper(params.activity, R.style.RemyButton_SetupDialog_Middle);
				FontTextView topBtn =
						(FontTextView) LayoutInflater.from(topBtnTheme).inflate(R.layout.remy_button, buttonContainer, false);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) topBtn.getLayoutParams();
				params1.weight = 1;
				topBtn.setText(params.topButtonText);
				topBtn.setOnClickListener(v -> onTopButtonDismiss(dialog , v));
				buttonContainer.addView(topBtn);
			}
			if (params.middleButtonText != null) {
				ContextThemeWrapper middleBtnTheme =
						new ContextThemeWrapper(params.activity, R.style.RemyButton_SetupDialog_Middle);
				FontTextView middleBtn =
						(FontTextView) LayoutInflater.from(middleBtnTheme).inflate(R.layout.remy_button, buttonContainer, false);
				LinearLayout.LayoutParams middleParams = (LinearLayout.LayoutParams) middleBtn.getLayoutParams();
				middleParams.weight = 1;
				CharSequence middle = new ClubNameFormatter(params.activity, params.middleButtonText.toString()).styled().emphasized().build();
				middleBtn.setText(middle);
				middleBtn.setOnClickListener(v -> onMiddleButtonDismiss(dialog , v));
				buttonContainer.addView(middleBtn);
			}

			if (params.bottomButtonText != null) {
				ContextThemeWrapper bottomBtnTheme =
						new ContextThemeWrapper(params.activity, R.style.RemyButton_SetupDialog_Bottom);
				FontTextView bottomBtn =
						(FontTextView) LayoutInflater.from(bottomBtnTheme).inflate(R.layout.remy_button, buttonContainer, false);
				LinearLayout.LayoutParams bottonBtnParams = (LinearLayout.LayoutParams) bottomBtn.getLayoutParams();
				bottonBtnParams.weight = 1;
				CharSequence bottom= new ClubNameFormatter(params.activity, params.bottomButtonText.toString()).styled().build();
				bottomBtn.setText(bottom);
				bottomBtn.setOnClickListener(v -> onBottomButtonClick(dialog , v));
				buttonContainer.addView(bottomBtn);
			}
		}
	}
	// Each call logs the text at error level. cache() means later subscribers replay the single
	// value and completion without rerunning the create block.
	public final Observable toObservable(CharSequence title)  {
		Logger4.e(RemyDialogBuilder.class.getName() , "strToObservable:" + title);
		return Observable.create(emitter -> emitCharSequence(title , emitter))
				.cache();
	}

	public static void emitCharSequence(CharSequence sq , ObservableEmitter emitter) {
		emitter.onNext(sq);
		emitter.onComplete();
	}

	// Each constant carries the style resource that build wraps around the activity for the
	// dialog.
	public enum DialogTheme {
		WHITE(R.style.RemyTheme_Dialog_White),
		BLACK(R.style.RemyTheme_Dialog_Black);

		final int theme;

		DialogTheme(int theme) {
			this.theme = theme;
		}
	}

	public RemyDialogBuilder setTitle(CharSequence title) {
		return setTitleObservable(toObservable(title));
	}

	public RemyDialogBuilder setTitleObservable(Observable o) {
		pendingParams.titleSource = o;
		return this;
	}

	public RemyDialogBuilder setTheme(DialogTheme theme) {
		// A null theme falls back to WHITE, not to the BLACK default in AlertParams.
		pendingParams.theme = theme == null ? DialogTheme.WHITE : theme;
		return this;
	}

	public RemyDialogBuilder setMessage(CharSequence message) {
		return setMessageObservable(toObservable(message));
	}

	public RemyDialogBuilder setMessageObservable(Observable o) {
		pendingParams.messageSource = o;
		return this;
	}

	public RemyDialogBuilder setIconResource(int resId) {
		pendingParams.iconResId = resId;
		return this;
	}

	// A null source falls back to the progress layout icon. Otherwise the source becomes
	// customViewSource, which build inflates into the custom view area unless a customView is set.
	public final RemyDialogBuilder setIconObservable(Observable o) {
		if (o == null) {
			return setIconResource(R.layout.remy_dialog_progres_icon);
		} else {
			pendingParams.customViewSource = o;
		}
		return this;
	}


	public RemyDialogBuilder setAutoDismiss(boolean autoDismiss) {
		pendingParams.autoDismiss = autoDismiss;
		return this;
	}

	// Clears the cancel listener, makes the dialog cancelable and turns autoDismiss on.
	public final RemyDialogBuilder applyDefaults() {
		return setOnCancelListener(null, true).setAutoDismiss(true);
	}

	// Reads pendingParams.activity for the formatted title, so it must be called before build.
	public final RemyDialogBuilder showSuccess() {
		return applyDefaults()
				.setIconResource(R.drawable.remy_dialog_success_icon)
				.setTitle(new ClubNameFormatter(pendingParams.activity, pendingParams.activity.getString(R.string.title_success_caps)).styled().build());
	}

	public final RemyDialogBuilder showFailure() {
		return applyDefaults()
				.setIconResource(R.drawable.remy_dialog_fail_icon)
				.setTitle(new ClubNameFormatter(pendingParams.activity, pendingParams.activity.getString(R.string.title_fails_caps)).styled().build());
	}

	public final RemyDialogBuilder showLoadingDefault() {
		return showLoading(null);
	}

	// Each Integer from the source becomes a ProgressState; with no source, setIconObservable
	// shows the default progress icon.
	public final RemyDialogBuilder showLoading(Observable progressSource) {
		setTitle(pendingParams.activity.getString(R.string.loading));
		Observable progressObservable =
				progressSource == null ? null : (progressSource.map(o -> createProgressState((Integer) o)));
		return setIconObservable(progressObservable);
	}

	// For example, 40 gives ProgressState(40, "40%", null).
	public static ProgressState createProgressState(Integer progress) {
		return new ProgressState(progress, progress + "%", null);
	}

}
