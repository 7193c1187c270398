/*
 * Password-reset page of the login flipper. onResult inflates the reset form on first use, clears
 * it and flips to the RESET page. The submit button validates the entered text and sends a GET
 * request whose listeners route back here. Success returns to the menu with a check-email dialog.
 * Failure returns to the menu with an error dialog unless onReset has run, then handles 401 and
 * 503 specially.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.melriria.game.R;
import org.melriria.game.ui.LoginActivity;
import org.melriria.game.ui.Maintenance;
import org.json.JSONObject;

public final class ResetLogin extends LoginScreen {
	public static final Companion Companion = new Companion();
	/**
	 * Set by onReset; once it is true, showForgotPasswordError does nothing, though onResetError
	 * still handles 401 and 503.
	 */
	public boolean cancelled;
	/**
	 * True only after the form views are inflated; onShow checks it because resetInput and
	 * resetError stay null until then.
	 */
	public boolean resetVisible;
	public EditText resetInput;
	public TextView resetError;

	public ResetLogin(final LoginActivity loginActivity) {
		super(loginActivity);
	}

	public static void onResetError(final ResetLogin screen, final VolleyError error) {
		screen.showForgotPasswordError();
		NetworkResponse err = error.networkResponse;
		if (err != null) {
			// Only 401 and 503 get extra handling; other codes, and errors with no network
			// response, get just the dialog shown above.
			switch (err.statusCode) {
				case 401:
					Logger2.warnDefault(LOG_TAG, "login Error.", null, 4, null);
					MessageType.show(screen.getActivity(), "Issue with connection", MessageType.ERROR);
					break;
				case 503:
					Logger2.debug(LOG_TAG, "Calling Maintenance", null, 4, null);
					// A 503 opens the maintenance screen and finishes the current activity.
					Intent intent = new Intent(screen.getActivity(), Maintenance.class);
					screen.getActivity().startActivity(intent);
					screen.getActivity().finish();
					break;
			}
		}

	}

	public static void onResetSuccess(final ResetLogin screen, final JSONObject response) {
		screen.showCheckEmail();
	}

	public static void onSubmitClicked(final ResetLogin screen, final View v) {
		screen.submitReset();
	}

	@Override
	public void onShow() {
		if (!resetVisible) {
			return;
		}

		resetInput.setText("");
		resetError.setText("");
		LoginScreen.Companion.tintBackground(resetInput, R.color.cgWhite);
	}

	@Override
	public void onResult(final boolean flag, final String message) {
		ViewStub vsLoginFlipperInputs = (ViewStub) getActivity().findViewById(R.id.vs_login_flipper_reset);
		// After inflation the stub leaves the view hierarchy, so a later call normally finds null
		// here and keeps the views already bound.
		if (vsLoginFlipperInputs != null) {
			View inflated = vsLoginFlipperInputs.inflate();
			if (inflated != null) {
				resetInput = (EditText) inflated.findViewById(R.id.etxt_login_reset);
				resetError = (TextView) inflated.findViewById(R.id.txt_login_reset_error);

				ResetLogin screen = ResetLogin.this;
				inflated.findViewById(R.id.btn_login_reset).setOnClickListener(v -> {
					onSubmitClicked(screen, v);
				});
				resetVisible = true;
			}
		}

		// Clears the input and error before the page is shown, so text and red tint from a
		// previous attempt do not linger.
		this.onShow();
		LoginScreen.Companion.animatePage(getActivity().getFlipper(), true);
		LoginScreen.Companion.setDisplayedPage(getActivity().getBFlipper(), 0);
		// The flipper's child order must follow LoginPage ordinals for RESET to land on the reset
		// view.
		getActivity().getFlipper().setDisplayedChild(LoginPage.RESET.ordinal());
	}

	public final void showForgotPasswordError() {
		if (cancelled) {
			return;
		}

		getActivity().showScreen(LoginPage.MENU, false);
		DialogHelper.showSimpleError(getActivity(), getActivity().getString(R.string.loging_forgot_password), getActivity().getString(R.string.loging_invalid_username));
	}

	public final void submitReset() {
		boolean hasError;

		hasError = false;
		// Whitespace-only input counts as empty after trim: "  " shows the required-field error,
		// tints the input red and sends nothing.
		final String resetText = resetInput.getText().toString().trim();
		if (TextUtils.isEmpty(resetText)) {
			resetError.setText(getResourceString(R.string.error_field_required));
			LoginScreen.Companion.tintBackground(resetInput, R.color.red_highlight);
			hasError = true;
		}
		if (hasError) {
			resetInput.requestFocus();
			return;
		}
		getActivity().showScreenWithMessage(LoginPage.PROGRESS, true, getActivity().getString(R.string.loging_reset_password));
		String url = ApiUrls.passwordResetUrl(resetText);
		// Method 0 is Volley's GET, and the trimmed text goes into the URL.
		Request request = new ApiJsonRequest(0, url, createSuccessListener(), createErrorListener(), LOG_TAG);
		// Set after construction, so it overrides any policy the request set itself.
		request.setRetryPolicy(new NetworkErrorRetryPolicy());
		RequestQueue2.Companion.getInstance().add(request);
	}

	public final void showCheckEmail() {
		getActivity().showScreen(LoginPage.MENU, false);
		DialogHelper.showSimpleError(getActivity(), getActivity().getString(R.string.loging_forgot_password),
				getActivity().getString(R.string.loging_check_email));
	}

	@Override
	public void onReset() {
		cancelled = true;
	}

	public final Response.ErrorListener createErrorListener() {
		ResetLogin screen = this;
		return (error) -> {
			onResetError(screen, error);
		};
	}

	public final Response.Listener createSuccessListener() {
		return (response) -> {
			// Success responses are cast to JSONObject, so the request must deliver that type.
			onResetSuccess(ResetLogin.this, (JSONObject) response);
		};
	}

	public static final String LOG_TAG = AppUtils.getClassName(ResetLogin.class);

	public static final class Companion {
	}
}
