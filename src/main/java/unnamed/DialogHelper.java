/*
 * Builds and shows the app's modal dialogs: confirmations, info and error popups, progress
 * spinners, a contact invite picker, a timed shot card and a promo-code flow. Most show… methods
 * put a layout into a Dialog themed Theme_Dialog_Alert, slide it in at the top of the screen on a
 * transparent background, fill its views, then wire buttons to static on…/dismissOn… handlers.
 * Those handlers close the dialog through AppUtils.dismissDialog and, for confirming buttons, pass
 * the clicked view to the caller's View.OnClickListener, sometimes with results stored as view
 * tags. The promo methods go through DialogBuilder instead, chaining onboarding, code entry, a
 * PromoCodeAsync check via PromoCodeCallback, and a success or failure dialog. Apart from the
 * constant log tag no state is kept between calls; each dialog lives only in the lambdas that
 * reference it.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.melriria.game.R;
import org.melriria.game.async.PromoCodeAsync;
import org.melriria.game.data.model.NassauPress;
import org.melriria.game.data.model.User;
import org.melriria.game.views.CircularImageView;
import org.melriria.game.views.FontTextView;

public abstract class DialogHelper {
    /**
     * Log tag, computed once when the class loads; PromoCodeCallback reads it through getTag() so
     * both classes log under the same tag.
     */
    public static final String TAG = AppUtils.getClassName(DialogHelper.class);

    public static String getTag() {
        return TAG;
    }

    /**
     * The dialog is shown at once and returned so the caller can dismiss it later; the action
     * listener goes to the dialog's constructor.
     */
    public static CircularProgressDialog showSimpleDialog(Activity hostActivity, View.OnClickListener action) {
        CircularProgressDialog confirmDialog = new CircularProgressDialog(hostActivity, action);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * Non-cancelable two-button confirmation: back press and outside touches are ignored, so one
     * of the buttons must be pressed. A null title shows the default delete-club text, an empty
     * title hides the info line, and any other value is shown as is; a null delete label keeps the
     * default button text. Both buttons reach the same listener, which tells them apart by the
     * tag_view tag.
     */
    public static void showDeleteClub(Context hostActivity, String title, String delete, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(hostActivity, R.style.Theme_Dialog_Alert);
        dialog.setContentView(R.layout.dialog_delete_usigned_round);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.setGravity(Gravity.TOP);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView txtSure = (TextView) dialog.findViewById(R.id.txt_sure);
        txtSure.setText(hostActivity.getString(R.string.dialog_delete_club_title));
        TextView txtUnsignedDeleteinfo = (TextView) dialog.findViewById(R.id.txtUnsignedDeleteinfo);
        if (title != null) {
            if (TextUtils.isEmpty(title)) {
                txtUnsignedDeleteinfo.setVisibility(View.GONE);
            } else {
                txtUnsignedDeleteinfo.setText(title);
            }
        } else {
            txtUnsignedDeleteinfo.setText(hostActivity.getString(R.string.dialog_delete_club_information));
        }
        Button btnAddClub = (Button) dialog.findViewById(R.id.btnAddClub);
        if (delete != null) {
            btnAddClub.setText(delete);
        } else {
            btnAddClub.setText(hostActivity.getString(R.string.dialog_delete_club_btndeleteclub));
        }
        Button btnCancelDiscard = (Button) dialog.findViewById(R.id.btnCancelDiscard);
        btnCancelDiscard.setOnClickListener(
                v -> DialogHelper.onUnsignedCancelClicked(dialog, listener, v));
        btnAddClub.setOnClickListener(
                v -> DialogHelper.onUnsignedAddClicked(dialog, listener, v));
    }

    // tag 0 marks the cancel button, 1 the confirm button
    public static void onUnsignedCancelClicked(Dialog dialog, View.OnClickListener listener, View v) {
        // The tag must be set before listener.onClick, because the listener can only learn which
        // button was pressed by reading v.getTag(R.id.tag_view); the dialog is already closed when
        // the listener runs.
        AppUtils.dismissDialog(dialog);
        v.setTag(R.id.tag_view, 0);
        listener.onClick(v);
    }

    public static void onUnsignedAddClicked(Dialog dialog, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(dialog);
        v.setTag(R.id.tag_view, 1);
        listener.onClick(v);
    }

    /**
     * Cancel only dismisses; delete dismisses and then calls the listener with the delete button,
     * so the listener runs only on confirmation. This dialog keeps the default cancelable setting,
     * so a back press closes it with no callback.
     */
    public static void showDeleteChallenge(Context challengeFragment, final View.OnClickListener listener) {
        Dialog deleteChallengeDialog = new Dialog(challengeFragment, R.style.Theme_Dialog_Alert);
        deleteChallengeDialog.setContentView(R.layout.dialog_delete_challenge);
        Window window = deleteChallengeDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        deleteChallengeDialog.show();
        Button btn_delete = (Button) deleteChallengeDialog.findViewById(R.id.btn_delete);
        Button btn_cancel = (Button) deleteChallengeDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> dismissOnDeleteCancel(deleteChallengeDialog, v));
        btn_delete.setOnClickListener(v -> onDeleteClicked(deleteChallengeDialog, listener, v));
    }

    public static void onDeleteClicked(Dialog deleteChallengeDialog, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(deleteChallengeDialog);
        listener.onClick(v);
    }

    /**
     * Reuses the delete-club layout with a caller-supplied title and message and the layout's own
     * button labels. The cast requires txt_sure to be a FontTextView in that layout. Cancel and
     * back press close it silently; only the confirm button reaches the listener.
     */
    public static void showDeleteClubConfirm(Context challengeFragment, String title, String msg, final View.OnClickListener listener) {
        Dialog addClub = new Dialog(challengeFragment, R.style.Theme_Dialog_Alert);
        addClub.setContentView(R.layout.dialog_delete_usigned_round);
        Window window = addClub.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        addClub.show();
        FontTextView txtSure = (FontTextView) addClub.findViewById(R.id.txt_sure);
        txtSure.setText(title);
        TextView txtUnsignedDeleteinfo = (TextView) addClub.findViewById(R.id.txtUnsignedDeleteinfo);
        txtUnsignedDeleteinfo.setText(msg);
        Button btnAddClub = (Button) addClub.findViewById(R.id.btnAddClub);
        Button btnCancelDiscard = (Button) addClub.findViewById(R.id.btnCancelDiscard);
        btnCancelDiscard.setOnClickListener(v -> dismissOnDiscardCancel(addClub, v));
        btnAddClub.setOnClickListener(v -> onAddClubClicked(addClub, listener, v));
    }

    public static void onAddClubClicked(Dialog addClub, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(addClub);
        listener.onClick(v);
    }

    /**
     * text must hold at least two entries: text[0] prefills the title field and text[1] the
     * description. The edited values travel back to the listener as tags on the clicked button.
     */
    public static void showEditChallenge(Context challengeFragment, final View.OnClickListener listener, final String[] text) {
        final Dialog editChallengeDialog = new Dialog(challengeFragment, R.style.Theme_Dialog_Alert);
        editChallengeDialog.setContentView(R.layout.dialog_edit_challenge);
        editChallengeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        editChallengeDialog.getWindow().setGravity(Gravity.TOP);
        editChallengeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editChallengeDialog.show();
        final EditText etxt_challenge_edit_title = (EditText) editChallengeDialog.findViewById(R.id.etxt_challenge_edit_title);
        etxt_challenge_edit_title.setText(text[0]);
        final EditText etxt_challenge_edit_desc = (EditText) editChallengeDialog.findViewById(R.id.etxt_challenge_edit_desc);
        etxt_challenge_edit_desc.setText(text[1]);
        Button btn_challenge_dialog_edit = (Button) editChallengeDialog.findViewById(R.id.btn_challenge_dialog_edit);
        Button btnCancelDiscard = (Button) editChallengeDialog.findViewById(R.id.btnCancelDiscard);
        btnCancelDiscard.setOnClickListener(v -> dismissOnEditCancel(editChallengeDialog, v));
        btn_challenge_dialog_edit.setOnClickListener(v -> onEditSubmitClicked(editChallengeDialog, etxt_challenge_edit_title, etxt_challenge_edit_desc, listener, v));
    }

    /**
     * Both values are trimmed before being stored, so a title typed as "  Match play " reaches the
     * listener as "Match play", and a field of only spaces arrives as an empty string.
     */
    public static void onEditSubmitClicked(Dialog editChallengeDialog, EditText etxt_challenge_edit_title, EditText etxt_challenge_edit_desc, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(editChallengeDialog);
        v.setTag(R.id.tag_challenge_title, etxt_challenge_edit_title.getText().toString().trim());
        v.setTag(R.id.tag_challenge_desc, etxt_challenge_edit_desc.getText().toString().trim());
        listener.onClick(v);
    }

    /**
     * Same cancel/confirm pattern as showDeleteChallenge: cancel and back press close silently,
     * and only btn_end calls the listener.
     */
    public static void showEndChallenge(Context challengeFragment, final View.OnClickListener listener) {
        Dialog challengeEndDialog = new Dialog(challengeFragment, R.style.Theme_Dialog_Alert);
        challengeEndDialog.setContentView(R.layout.dialog_end_challenge);
        Window window = challengeEndDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        challengeEndDialog.show();
        Button btn_end = (Button) challengeEndDialog.findViewById(R.id.btn_end);
        Button btn_cancel = (Button) challengeEndDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> dismissOnEndCancel(challengeEndDialog, v));
        btn_end.setOnClickListener(v -> onEndClicked(challengeEndDialog, listener, v));
    }

    public static void onEndClicked(Dialog challengeEndDialog, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(challengeEndDialog);
        listener.onClick(v);
    }


    /**
     * Cancel and back press close silently; only btn_leave dismisses and then calls the listener.
     */
    public static void showLeaveChallenge(Context challengeFragment, final View.OnClickListener listener) {
        Dialog leaveChallange = new Dialog(challengeFragment, R.style.Theme_Dialog_Alert);
        leaveChallange.setContentView(R.layout.dialog_leave_challenge);
        Window window = leaveChallange.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        leaveChallange.show();
        Button btn_leave = (Button) leaveChallange.findViewById(R.id.btn_leave);
        Button btn_cancel = (Button) leaveChallange.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> dismissOnLeaveCancel(leaveChallange, v));
        btn_leave.setOnClickListener(v -> onLeaveClicked(leaveChallange, listener, v));
    }

    public static void onLeaveClicked(Dialog leaveChallange, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(leaveChallange);
        listener.onClick(v);
    }

    /**
     * Single-button message dialog. The listener may be null, as showSimpleInfo passes, in which
     * case OK only closes it.
     */
    public static void showInfo(Context context, String title, String message, final View.OnClickListener listener) {
        Dialog ascendingDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
        ascendingDialog.setContentView(R.layout.dialog_info);
        Window window = ascendingDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ascendingDialog.show();
        TextView txt_info_title = (TextView) ascendingDialog.findViewById(R.id.txt_info_title);
        txt_info_title.setText(title);
        TextView txt_info_summary = (TextView) ascendingDialog.findViewById(R.id.txt_info_summary);
        txt_info_summary.setText(message);
        Button btn_ok_green = (Button) ascendingDialog.findViewById(R.id.btn_ok);
        btn_ok_green.setOnClickListener(v -> onInfoOkClicked(listener, ascendingDialog, v));

    }

    /**
     * Unlike the other handlers, the listener runs before the dismiss, so the dialog is still on
     * screen while it runs.
     */
    public static void onInfoOkClicked(View.OnClickListener listener, Dialog success, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        AppUtils.dismissDialog(success);
    }

    /**
     * Reuses the edit-challenge layout as a feedback form: the title EditText becomes INVISIBLE,
     * which keeps its space, and a spinner over R.array.feedback_type takes the title's role.
     * Header, hint and button text are fixed English strings, not resources.
     */
    public static void showReportIssue(Context viewChallengeActivity, final View.OnClickListener listener) {

        Dialog editChallengeDialog = new Dialog(viewChallengeActivity, R.style.Theme_Dialog_Alert);
        editChallengeDialog.setContentView(R.layout.dialog_edit_challenge);
        Window window = editChallengeDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        editChallengeDialog.show();
        TextView txtSure = (TextView) editChallengeDialog.findViewById(R.id.txt_sure);
        txtSure.setText("Report Issue");
        String[] feedBackTypes = viewChallengeActivity.getResources().getStringArray(R.array.feedback_type);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(viewChallengeActivity,
                android.R.layout.simple_spinner_dropdown_item,
                feedBackTypes);
        final Spinner etxt_challenge_edit_title = (Spinner) editChallengeDialog.findViewById(R.id.espinner_challenge_edit_title);
        etxt_challenge_edit_title.setAdapter(spinnerArrayAdapter);
        etxt_challenge_edit_title.setFocusable(true);
        etxt_challenge_edit_title.requestFocus();
        etxt_challenge_edit_title.setVisibility(View.VISIBLE);
        EditText etxt_challenge_edit_title_view = (EditText) editChallengeDialog.findViewById(R.id.etxt_challenge_edit_title);
        etxt_challenge_edit_title_view.setVisibility(View.INVISIBLE);
        final EditText etxt_challenge_edit_desc = (EditText) editChallengeDialog.findViewById(R.id.etxt_challenge_edit_desc);
        etxt_challenge_edit_desc.setHint("Enter more details here, like hole no, shot club etc");
        Button btn_challenge_dialog_edit = (Button) editChallengeDialog.findViewById(R.id.btn_challenge_dialog_edit);
        btn_challenge_dialog_edit.setText("SUBMIT");
        Button btnCancelDiscard = (Button) editChallengeDialog.findViewById(R.id.btnCancelDiscard);
        btnCancelDiscard.setOnClickListener(v -> dismissOnReportCancel(editChallengeDialog, v));
        btn_challenge_dialog_edit.setOnClickListener(v -> onSubmitFeedbackClicked(editChallengeDialog, etxt_challenge_edit_title, etxt_challenge_edit_desc, listener, v));
    }

    /**
     * getSelectedItem() returns null when the adapter is empty, so feedback_type needs at least
     * one entry; by default the first entry is selected. The chosen type and the trimmed details
     * go into the same two tags that onEditSubmitClicked uses, so one listener shape serves both
     * dialogs.
     */
    public static void onSubmitFeedbackClicked(Dialog editChallengeDialog, Spinner etxt_challenge_edit_title, EditText etxt_challenge_edit_desc, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(editChallengeDialog);
        v.setTag(R.id.tag_challenge_title, etxt_challenge_edit_title.getSelectedItem().toString().trim());
        v.setTag(R.id.tag_challenge_desc, etxt_challenge_edit_desc.getText().toString().trim());
        listener.onClick(v);
    }

    /**
     * Non-cancelable, so one of the two buttons must be pressed. Both buttons call the same
     * listener with no tag set, so the listener can tell retry from cancel only by the clicked
     * view itself, for example its id.
     */
    public static void showRetryChallenge(Context challengeFragment, final View.OnClickListener listener) {
        Dialog retryChallenge = new Dialog(challengeFragment, R.style.Theme_Dialog_Alert);
        retryChallenge.setContentView(R.layout.dialog_delete_usigned_round);
        Window window = retryChallenge.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP);
        }
        retryChallenge.setCancelable(false);
        retryChallenge.setCanceledOnTouchOutside(false);
        retryChallenge.show();
        TextView txt_sure = (TextView) retryChallenge.findViewById(R.id.txt_sure);
        // Uppercasing with Locale.US keeps the result independent of the device locale, where for
        // example a Turkish locale would map i to a dotted capital.
        txt_sure.setText(challengeFragment.getString(R.string.dialog_retry_title_challenge).toUpperCase(Locale.US));
        TextView txtUnsignedDeleteinfo = (TextView) retryChallenge.findViewById(R.id.txtUnsignedDeleteinfo);
        txtUnsignedDeleteinfo.setText(challengeFragment.getString(R.string.dialog_retry_summary_challenge));
        Button btnAddClub = (Button) retryChallenge.findViewById(R.id.btnAddClub);
        btnAddClub.setText(challengeFragment.getString(R.string.dialog_retry_btn_challenge));
        Button btnCancelDiscard = (Button) retryChallenge.findViewById(R.id.btnCancelDiscard);
        btnCancelDiscard.setOnClickListener(
                v -> DialogHelper.onRetryCancelClicked(retryChallenge, listener, v));
        btnAddClub.setOnClickListener(
                v -> DialogHelper.onRetryClicked(retryChallenge, listener, v));
    }

    public static void onRetryClicked(Dialog retryChallenge, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(retryChallenge);
        listener.onClick(v);

    }

    public static void onRetryCancelClicked(Dialog retryChallenge, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(retryChallenge);
        listener.onClick(v);

    }

    /**
     * Passing a null listener makes OK simply close the dialog.
     */
    public static void showSimpleInfo(Context challengeFragment, String title, String message) {
        DialogHelper.showInfo(challengeFragment, title, message, null);
    }

    /**
     * Non-cancelable two-button dialog. A null or empty message hides the summary line; null or
     * empty left/right labels keep the layout's button text. Both buttons dismiss and call the
     * same non-null listener, which must tell Cancel from OK by the view, for example v.getId()
     * being R.id.btnCancel or R.id.btnOK.
     */
    public static void showOkCancel(Context context, String title, String message, String left, String right, final View.OnClickListener listener) {
        Dialog signUpSuccessOKayDailog = new Dialog(context, R.style.Theme_Dialog_Alert);
        signUpSuccessOKayDailog.setContentView(R.layout.dialog_ok_cancel);
        Window window = signUpSuccessOKayDailog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP);
        }
        signUpSuccessOKayDailog.setCancelable(false);
        signUpSuccessOKayDailog.setCanceledOnTouchOutside(false);
        signUpSuccessOKayDailog.show();
        TextView txtTitle = (TextView) signUpSuccessOKayDailog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        TextView txtSummary = (TextView) signUpSuccessOKayDailog.findViewById(R.id.txtSummary);
        txtSummary.setTextColor(ContextCompat.getColor(context, R.color.remy_text_grey));
        if (!TextUtils.isEmpty(message)) {
            txtSummary.setText(message);
        } else {
            txtSummary.setVisibility(View.GONE);
        }
        Button btnCancel = (Button) signUpSuccessOKayDailog.findViewById(R.id.btnCancel);
        if (!TextUtils.isEmpty(left)) {
            btnCancel.setText(left);
        }
        btnCancel.setOnClickListener(v -> onCancelClicked(signUpSuccessOKayDailog, listener, v));
        Button btnOK = (Button) signUpSuccessOKayDailog.findViewById(R.id.btnOK);
        if (!TextUtils.isEmpty(right)) {
            btnOK.setText(right);
        }
        btnOK.setOnClickListener(v -> onOkClicked(signUpSuccessOKayDailog, listener, v));
    }

    public static void onCancelClicked(Dialog signUpSuccessOKayDailog, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(signUpSuccessOKayDailog);
        listener.onClick(v);
    }

    public static void onOkClicked(Dialog signUpSuccessOKayDailog, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(signUpSuccessOKayDailog);
        listener.onClick(v);
    }

    /**
     * A null left label keeps the layout's close-button text.
     */
    public static void showErrorWithListener(Context context, String title, String message, final View.OnClickListener listener) {
        DialogHelper.showErrorDialog(context, title, message, null, listener);
    }

    /**
     * Building and showing the dialog all sit in one try block: if anything throws, including
     * show(), the exception is logged, no dialog appears and the listener is never called. Not
     * cancelable, so only the close button dismisses it. The title is uppercased with the device's
     * default locale, unlike the Locale.US used elsewhere in this class.
     */
    public static void showErrorDialog(Context context, String title, String message, String left, final View.OnClickListener listener) {
        try {
            Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_error);
            Window window = dialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                window.setGravity(Gravity.TOP);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (title != null) {
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText(title.toUpperCase(Locale.getDefault()));
            }
            if (message != null) {
                TextView txtSummary = (TextView) dialog.findViewById(R.id.txt_dialog_error_message);
                txtSummary.setText(message);
            }
            // Only a non-empty label replaces the default close text; null and "" are both
            // ignored.
            if (left != null && left.length() > 0) {
                TextView btnErrorConfirm = (TextView) dialog.findViewById(R.id.btn_dialog_error_close);
                btnErrorConfirm.setText(left);
            }
            View btnErrorConfirm = dialog.findViewById(R.id.btn_dialog_error_close);
            btnErrorConfirm.setOnClickListener(v -> {
                onErrorCloseClicked(dialog, listener, v);
            });
            dialog.show();
        } catch (Exception e) {
            Logger4.logException(TAG, "Handled - callError:" + e, e);
        }
    }

    /**
     * Dismisses first, then notifies; a null listener, as showSimpleError passes, makes the close
     * button just dismiss.
     */
    public static void onErrorCloseClicked(Dialog dialog, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(dialog);
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public static void showSimpleError(Context context, String title, String message) {
        DialogHelper.showErrorWithListener(context, title, message, null);
    }

    /**
     * Fixed-content, non-cancelable error dialog whose only button closes it. Only show() is
     * guarded, so an exception there is logged and the dialog stays unshown.
     */
    public static void showUploadError(Context context) {
        Dialog errorDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
        errorDialog.setCancelable(false);
        errorDialog.setContentView(R.layout.dialog_upload_error);
        Window window = errorDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View btnErrorConfirm = errorDialog.findViewById(R.id.btn_dialog_upload_close);
        btnErrorConfirm.setOnClickListener(v -> DialogHelper.dismissOnUploadClose(errorDialog, v));
        try {
            errorDialog.show();
        } catch (Exception e) {
            Logger4.logError(TAG, "Handled - callErrorUploading:" + e, e);
        }
    }

    /**
     * This and the dismissOn… handlers below only close their dialog and call no listener, so
     * cancelling those dialogs produces no callback.
     */
    public static void dismissOnDeleteCancel(Dialog leaveChallange, View v) {
        AppUtils.dismissDialog(leaveChallange);

    }

    public static void dismissOnEndCancel(Dialog challengeEndDialog, View v) {
        AppUtils.dismissDialog(challengeEndDialog);
    }

    public static void dismissOnLeaveCancel(Dialog leaveChallange, View v) {
        AppUtils.dismissDialog(leaveChallange);

    }

    public static void dismissOnDiscardCancel(Dialog deleteDialog, View v) {
        AppUtils.dismissDialog(deleteDialog);
    }

    public static void dismissOnEditCancel(Dialog editChallengeDialog, View v) {
        AppUtils.dismissDialog(editChallengeDialog);
    }

    public static void dismissOnJoinedOk(Dialog joinedChallenge, View v) {
        AppUtils.dismissDialog(joinedChallenge);
    }

    public static void dismissOnReportCancel(Dialog editChallengeDialog, View v) {
        AppUtils.dismissDialog(editChallengeDialog);
    }

    public static void dismissOnUploadClose(Dialog errorDialog, View v) {
        AppUtils.dismissDialog(errorDialog);
    }

    /**
     * Bottom sheet with one row per entry in names; each entry must be a String, since elements of
     * the raw Set are cast. Tapping a row dismisses the dialog and hands that row to the listener,
     * which can read the contact from tag R.id.tag_contact and the full, unstripped entry from
     * getTag().
     */
    public static void showInviteOptions(Context context, final ContactListAdapter.Contact2 contact, Set names, final View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
        dialog.setContentView(R.layout.dialog_invite_options);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation_bottom;
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The current attributes are copied before the size changes so the animation, gravity
            // and background set above survive; the copy is applied with full width and content
            // height.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(window.getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wmlp);
        }

        String title = context.getString(R.string.dialog_invite_title);
        // dialog_invite_title is used as a format string with the contact's name as its argument;
        // Locale.US keeps the formatting independent of the device locale.
        title = String.format(Locale.US, title, contact.contactInfo.name);
        TextView tv = (TextView) dialog.findViewById(R.id.txt_invite_title);
        tv.setText(title);

        LinearLayout root = (LinearLayout) dialog.findViewById(R.id.ll_invite_root);
        // Row margins are 30 on the left and 15 above and below, each passed through
        // UnitUtils.dipToPx, with none on the right; the same params object is reused for every
        // row.
        int space = (int) UnitUtils.dipToPx(context.getResources(), 15);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = (int) UnitUtils.dipToPx(context.getResources(), 30);
        params.setMargins(padding, space, 0, space);

        for (Object entry : names) {
            String name = (String) entry;
            TextView option = new TextView(context);
            option.setTag(R.id.tag_contact, contact);
            option.setTag(name);
            // shown text drops the type prefix of the entry
            String text;
            // An entry starting with "email:" loses exactly that prefix, so "email:abc" shows
            // "abc"; any other entry loses its first seven characters, and an entry shorter than
            // seven characters makes substring throw.
            if (name.startsWith("email:")) {
                text = name.substring("email:".length());
            } else {
                text = name.substring(7);
            }
            option.setText(text);

            option.setSingleLine(true);
            option.setEllipsize(TextUtils.TruncateAt.END);
            int textColor = ContextCompat.getColor(context, R.color.american_red);
            option.setTextColor(textColor);
            option.setOnClickListener(v -> DialogHelper.onInviteOptionClicked(dialog, listener, v));

            root.addView(option, params);
        }
        // An empty view 10 high, converted the same way, after the rows adds space at the bottom
        // of the sheet.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) UnitUtils.dipToPx(context.getResources(), 10));
        root.addView(new View(context), spacerParams);

        dialog.show();
    }

    public static void onInviteOptionClicked(Dialog dialog, View.OnClickListener listener, View v) {
        AppUtils.dismissDialog(dialog);
        listener.onClick(v);
    }

    /**
     * OK only closes the dialog; there is no callback.
     */
    public static void showJoinedChallenge(Context viewChallengeActivity) {

        Dialog joinedChallenge = new Dialog(viewChallengeActivity, R.style.Theme_Dialog_Alert);
        joinedChallenge.setContentView(R.layout.dialog_joined_challenge);
        Window window = joinedChallenge.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        joinedChallenge.show();
        Button btnLockOK = (Button) joinedChallenge.findViewById(R.id.btn_ok);
        btnLockOK.setOnClickListener(v -> DialogHelper.dismissOnJoinedOk(joinedChallenge, v));
    }

    /**
     * The create… helpers all end in createProgressDialog with custom set to true, so they always
     * use dialog_layout; these three are also cancelable. The dialog comes back already shown so
     * the caller can dismiss it when its work finishes.
     */
    public static Dialog createEmptyDialog(Context context) {
        return createDialogWithTitle(context, null, true);
    }

    public static Dialog createDialogWithResId(Context context, int messageResId) {
        return createDialogWithTitle(context, context.getString(messageResId), true);
    }

    public static Dialog createDialogWithMessage(Context context, String message) {
        return createDialogWithTitle(context, message, true);
    }

    public static Dialog createDialogWithTitle(Context context, String message, boolean cancelable) {
        return createProgressDialog(context, message, true, cancelable);
    }


    /**
     * custom picks dialog_layout over dialog_progress; whichever is used must contain txtLoading.
     * A null message keeps the layout's text; any other is uppercased with Locale.US, so
     * "Saving..." shows "SAVING...". If show() throws, the error is logged and the unshown dialog
     * is still returned.
     */
    public static Dialog createProgressDialog(Context context, String message, boolean custom, boolean cancelable) {
        Dialog progressDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
        progressDialog.setCancelable(cancelable);
        progressDialog.setContentView(custom ? R.layout.dialog_layout : R.layout.dialog_progress);
        Window window = progressDialog.getWindow();

        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView loading = (TextView) progressDialog.findViewById(R.id.txtLoading);
        if (message != null) {
            loading.setText(message.toUpperCase(Locale.US));
        }

        try {
            progressDialog.show();
        } catch (Exception e) {
            Logger4.logError(TAG, "Handled - callProgressDialog:" + e, e);
        }
        return progressDialog;
    }

    /**
     * Preformatted strings for the tagged-shot card, each copied unchanged into one TextView; a
     * null field shows as empty text.
     */
    public static class ShotInfo {
        public String holeData;
        public String parInfo;
        public String yardInfo;
        public String clubType;
        public String clubName;
        public String score;
        public String putts;
    }

    /**
     * Full-screen card that closes itself about 3000 ms after show(). tagListener.onShown runs
     * just before show(), and onDismissed runs on the UI thread after the timed dismiss. Nothing
     * here closes it earlier apart from the default back-press cancel, which gives no callback.
     */
    public static void showTaggedShot(final Activity hostActivity, final ShotTagListener tagListener, ShotInfo shotInfo) {
        final Dialog shotTaggedDialog = new Dialog(hostActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        shotTaggedDialog.setContentView(R.layout.dialog_tagged_shot);
        ((TextView) shotTaggedDialog.findViewById(R.id.txtLockHoleData)).setText(shotInfo.holeData);
        ((TextView) shotTaggedDialog.findViewById(R.id.txtLockParInfo)).setText(shotInfo.parInfo);
        ((TextView) shotTaggedDialog.findViewById(R.id.txtLockYardInfo)).setText(shotInfo.yardInfo);
        ((TextView) shotTaggedDialog.findViewById(R.id.txt_tagged_club_type)).setText(shotInfo.clubType);
        ((TextView) shotTaggedDialog.findViewById(R.id.txt_tagged_club_name)).setText(shotInfo.clubName);
        ((TextView) shotTaggedDialog.findViewById(R.id.txtLockScore)).setText(shotInfo.score);
        ((TextView) shotTaggedDialog.findViewById(R.id.txtLockPuts)).setText(shotInfo.putts);

        tagListener.onShown();
        shotTaggedDialog.show();


        // java.util.Timer runs the task on its own background thread, not the UI thread, which is
        // why onDismissed is posted back through runOnUiThread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Cancelling inside this one-shot task lets the timer's thread end once run
                // returns instead of idling.
                timer.cancel();
                AppUtils.dismissDialog(shotTaggedDialog);
                if (hostActivity == null) {
                    return;
                }
                hostActivity.runOnUiThread(
                        () -> finishTagging(tagListener));

            }

            private void finishTagging(ShotTagListener tagListener) {
                tagListener.onDismissed();
            }
        };
        timer.schedule(task, 3000);
    }

    /**
     * Ok/cancel dialog with the layout's default button labels.
     */
    public static void showOkCancelDialog(final Context context, final String title, final String message, final View.OnClickListener listener) {
        DialogHelper.showOkCancel(context, title, message, null, null, listener);
    }

    /**
     * These two wrappers are what PromoCodeCallback calls to show the outcome of a promo check.
     */
    public static void showPromoErrorDialog(Activity promoCodeActivity, Observable obsSelected, View.OnClickListener onClickListener) {
        showPromoError(promoCodeActivity, obsSelected, onClickListener);
    }

    public static void showPromoSuccessDialog(Activity promoCodeActivity, Observable obsSelected, View.OnClickListener onClickListener) {
        showPromoSuccess(promoCodeActivity, obsSelected, onClickListener);
    }

    /**
     * Failure outcome of a promo check. Try again closes this dialog and reopens code entry with
     * the same observable and listener; in this class the caller's listener is only reached
     * through a later success.
     */
    public static void showPromoError(Activity promoCodeActivity, Observable obsSelected, final View.OnClickListener onClickListener) {
        DialogBuilder.create(promoCodeActivity, obsSelected)
                .showFailure()
                .setMessage(promoCodeActivity.getString(R.string.title_fails_caps))
                .setTitle(promoCodeActivity.getString(R.string.description_promo_failure))
                .setAutoDismiss(true)
                .setOnCancelListener(null, true)
                .setBottomButton(promoCodeActivity.getString(R.string.button_try_again), (dialogInterface, which) -> onTryAgainClicked(promoCodeActivity, obsSelected, onClickListener, dialogInterface, which))
                .build()
                .show();
    }

    public static void onTryAgainClicked(Activity promoCodeActivity, Observable obsSelected, View.OnClickListener onClickListener, DialogInterface dialogInterface, int which) {
        AppUtils.dismissDialogInterface(dialogInterface);
        showPromoCodeEntry(promoCodeActivity, obsSelected, onClickListener);
    }

    /**
     * The entry view is built in code: a vertical layout padded with padding_normal holding one
     * large EditText. Done starts the server check, and PromoCodeCallback receives this dialog's
     * DialogInterface and dismisses it when the check completes.
     */
    public static void showPromoCodeEntry(final Activity promoCodeActivity, final Observable obsSelected, final View.OnClickListener onClickListener) {
        LinearLayout layout = new LinearLayout(promoCodeActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = promoCodeActivity.getResources().getDimensionPixelSize(R.dimen.padding_normal);
        layout.setPadding(padding, padding, padding, padding);

        final EditText editText = new EditText(promoCodeActivity);
        editText.setBackground(promoCodeActivity.getResources().getDrawable(R.drawable.btn_rounded_white_border, null));
        editText.setTextSize(36.0F);
        editText.setTextColor(ContextCompat.getColor(promoCodeActivity, R.color.remy_white));
        editText.setHint(R.string.enter_code);
        editText.setPadding(padding, padding, padding, padding);
        editText.setHintTextColor(ContextCompat.getColor(promoCodeActivity, R.color.remy_grey));
        editText.setAllCaps(true);
        editText.setFocusable(true);
        // InputFilter.AllCaps uppercases the characters actually stored, so the code sent is
        // uppercase, while setAllCaps only changes how text is drawn. setFilters replaces any
        // filters the EditText already had.
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        layout.addView(editText);

        android.content.DialogInterface.OnClickListener listener = (dialogInterface, which) -> onRedeemDoneClicked(promoCodeActivity, obsSelected, onClickListener, editText, dialogInterface, which);

        DialogBuilder.create(promoCodeActivity, obsSelected)
                .setTheme(RemyDialogBuilder.DialogTheme.BLACK)
                .setIconResource(R.drawable.on_boarding_smart_caddie_logo)
                .setCustomView(layout)
                .setBottomButton(promoCodeActivity.getString(R.string.button_done), listener)
                .build()
                .show();
    }

    /**
     * The raw, untrimmed text is sent, so leading or trailing spaces reach PromoCodeAsync
     * unchanged. The callback keeps the entry dialog's DialogInterface to close it when the result
     * arrives.
     */
    public static void onRedeemDoneClicked(Activity promoCodeActivity, Observable obsSelected, View.OnClickListener onClickListener, EditText editText, DialogInterface dialogInterface, int which) {
        PromoCodeAsync async = new PromoCodeAsync(new PromoCodeCallback(dialogInterface, promoCodeActivity, obsSelected, onClickListener), editText.getText().toString());
        async.execute();
    }

    /**
     * Start of the promo flow: Skip has a null listener, and Redeem opens the code-entry dialog.
     * The caller's onClickListener is passed along and only fires after a successful redemption.
     */
    public static void showPromoCodeOnboarding(Activity promoCodeActivity, final View.OnClickListener onClickListener, final Observable obsSelected) {
        ImageView imageView = new ImageView(promoCodeActivity);
        imageView.setImageResource(R.drawable.on_boarding_smart_caddie_logo);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = promoCodeActivity.getResources().getDimensionPixelSize(R.dimen.padding_normal);
        imageView.setPadding(padding, padding, padding, padding);

        DialogBuilder.create(promoCodeActivity, obsSelected)
                .setTheme(RemyDialogBuilder.DialogTheme.BLACK)
                .setMessage(promoCodeActivity.getString(R.string.title_promo_code_onboarding))
                .setTitle(promoCodeActivity.getString(R.string.description_promo_code_onboarding))
                .setIconResource(R.drawable.on_boarding_smart_caddie_logo)
                .setMiddleButton(promoCodeActivity.getString(R.string.button_skip), null)
                .setBottomButton(promoCodeActivity.getString(R.string.button_redeem_code), (dialogInterface, which) -> onRedeemClicked(promoCodeActivity, obsSelected, onClickListener, dialogInterface, which))
                .build()
                .show();
    }

    public static void onRedeemClicked(Activity promoCodeActivity, Observable obsSelected, View.OnClickListener onClickListener, DialogInterface dialogInterface, int which) {
        DialogHelper.showPromoCodeEntry(promoCodeActivity, obsSelected, onClickListener);
    }

    public static void showPromoSuccess(Activity promoCodeActivity, Observable gcmSelected, final View.OnClickListener onClickListener) {
        // Success stays up for a fixed time, after which the dialog is closed and the listener
        // fires exactly once, whether or not the user already closed it.
        DialogBuilder dialogBuilder = DialogBuilder.create(promoCodeActivity, gcmSelected)
                .showSuccess()
                .setTitle(promoCodeActivity.getString(R.string.success_promo))
                .setOnCancelListener(null, true)
                .build();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread. The 3000 ms delay starts counting before show()
        // is called.
        new Handler()
                .postDelayed(() -> onPromoDelayedDone(dialogBuilder, dialogBuilder, onClickListener, promoCodeActivity)
                        , 3000L);
        dialogBuilder.show();
    }

    /**
     * showPromoSuccess passes the same builder for both arguments, so the identity check holds
     * there and the dialog is dismissed. The listener then gets a fresh, unattached View, so it
     * cannot read tags or a meaningful id from it.
     */
    public static void onPromoDelayedDone(DialogInterface dialogInterface, DialogBuilder dialogBuilder, View.OnClickListener onClickListener, Activity promoCodeActivity) {
        if (dialogInterface == dialogBuilder) {
            AppUtils.dismissDialogInterface(dialogBuilder);
        }
        onClickListener.onClick(new View(promoCodeActivity));
    }

    /**
     * The dialog is built but not shown. The caller decides when to call show().
     */
    public static DialogBuilder buildObservableDialog(Activity activity, Observable selected, Observable primary, Observable secondary) {
        return DialogBuilder.create(activity, selected)
                .setTitleObservable(primary)
                .setMessageObservable(secondary)
                .setAutoDismiss(false)
                .setOnCancelListener(null, false)
                .build();
    }

    /**
     * Cancelable info card about a press another player added; OK only closes it. pressedUser must
     * be non-null since its avatar and first name are read.
     */
    public static void showPressAdded(Context context, NassauPress press, User pressedUser) {
        Dialog pressAdd2Dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
        pressAdd2Dialog.setContentView(R.layout.dialog_press_added_info);
        Window window = pressAdd2Dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.DialogAnimation;

        }
        pressAdd2Dialog.show();
        CircularImageView circularImageView = (CircularImageView) pressAdd2Dialog.findViewById(R.id.civ_avatar);
        TextView txt_username = (TextView) pressAdd2Dialog.findViewById(R.id.txt_username);
        TextView txt_press_info = (TextView) pressAdd2Dialog.findViewById(R.id.txt_press_info);
        Button btn_ok_green = (Button) pressAdd2Dialog.findViewById(R.id.btn_ok);

        // press.options is parsed into PressSide entries whose localized titles are joined with
        // commas and no spaces, then formatted with press.holeno into press_added_info; for
        // example titles Front and Back become "Front,Back".
        List options = PressSide.parseOptions(press.options);
        List optionsText = new ArrayList(options.size());
        for (Object option : options) {
            PressSide nameFormatter = (PressSide) option;
            optionsText.add(nameFormatter.getTitle(context));
        }
        TextUtils.join(",", optionsText);

        DialogHelper.showAvatar(pressedUser, circularImageView);
        txt_username.setText(pressedUser.firstname);
        String line = context.getString(R.string.press_added_info, press.holeno, TextUtils.join(",", optionsText));
        txt_press_info.setText(line);
        btn_ok_green.setOnClickListener(v -> DialogHelper.dismissOnPressOk(pressAdd2Dialog, v));
    }

    /**
     * A null or empty avatar shows the bundled avatar drawable. Otherwise a value not starting
     * with "http" gets "http:" prepended, which turns a scheme-relative value beginning with //
     * into a full http address, and every %SIZE% in it is replaced with "small" before loading.
     * roundUser must be non-null.
     */
    public static void showAvatar(User roundUser, CircularImageView avatar) {
        boolean hasAvatar = !TextUtils.isEmpty(roundUser.avatar);
        if (hasAvatar) {
            String avatarUrl = roundUser.avatar;
            final String avatarUrlPrefix = "http";
            if (!avatarUrl.startsWith(avatarUrlPrefix)) {
                avatarUrl = "http:" + avatarUrl;
            }
            String avatarLowRes = avatarUrl.replace("%SIZE%", "small");
            avatar.setPlaceholderResId(R.drawable.avatar);
            avatar.setImageUri(avatarLowRes);
        } else {
            avatar.setImageResource(R.drawable.avatar);
        }
    }

    public static void dismissOnPressOk(Dialog pressAdd2Dialog, View v) {
        AppUtils.dismissDialog(pressAdd2Dialog);
    }
}
