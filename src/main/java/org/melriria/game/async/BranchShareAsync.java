/*
 * Asks the server for a share link for a ShareType and, when one comes back, opens the system
 * share chooser with a subject and message built from it. The caller first fills the chosen
 * ShareType constant through its setters, then runs the task with that constant. doInBackground
 * stores the constant in shareType, and onPostExecute reads it back to build the intent. A null or
 * empty link ends in an error dialog instead of the chooser.
 */
package org.melriria.game.async;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.R;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.Logger4;
import unnamed.ServerApi;

public class BranchShareAsync extends BackgroundTask<BranchShareAsync.ShareType, Void, String> {
    public static final String logTag = AppUtils.getClassName(BranchShareAsync.class);
    public final Context context;
    public final Dialog progressDialog;
    /**
     * Set only by doInBackground. onPostExecute reads it only when a non-empty link came back,
     * which can happen only after it has been set.
     */
    public ShareType shareType;

    /**
     * Each constant holds a mutable id, extraId, subject and text arguments. Enum constants are
     * single shared instances, so values set for one share stay in place for the next unless they
     * are overwritten.
     */
    public enum ShareType {
        ROUND("Sharing Round"),
        HOLE("Sharing Hole"),
        USER("Sharing Profile"),
        CHALLENGE("Sharing Challenge");

        private long id;
        private long extraId;
        private String[] textArgs;
        private String subject;
        private final String title;

        /**
         * subject starts equal to the title. setSubjectId can later replace subject, while title
         * stays the chooser heading.
         */
        private ShareType(String subject) {
            this.subject = subject;
            this.title = subject;
        }

        public static ShareType[] all() {
            return new ShareType[]{ROUND, HOLE, USER, CHALLENGE};
        }

        /**
         * ROUND and HOLE read three text arguments, and USER and CHALLENGE read one, with the link
         * appended last. If textArgs was never set or is too short, the exception is logged and
         * the bare link is returned, the same result as for a null context.
         */
        public String getText(Context context, String url) {
            if (context == null) {
                return url;
            }
            try {
                switch (this) {
                    case ROUND:
                        return context.getString(R.string.branch_round_share_text, new Object[]{this.textArgs[0], this.textArgs[1], this.textArgs[2], url});
                    case HOLE:
                        return context.getString(R.string.branch_hole_share_text, new Object[]{this.textArgs[0], this.textArgs[1], this.textArgs[2], url});
                    case USER:
                        return context.getString(R.string.branch_user_share_text, new Object[]{this.textArgs[0], url});
                    case CHALLENGE:
                        return context.getString(R.string.branch_challenge_share_text, new Object[]{this.textArgs[0], url});
                }
            } catch (Exception e) {
                Logger4.exception(BranchShareAsync.getShareLogTag(), "Handled - getText:" + e, e);
            }
            return url;
        }

        /**
         * CHALLENGE uses subject as it is, while the other types format it into their own subject
         * string.
         */
        public String getSubject(Context context) {
            switch (this) {
                case ROUND:
                    return context.getString(R.string.branch_round_share_subject, new Object[]{this.subject});
                case HOLE:
                    return context.getString(R.string.branch_hole_share_subject, new Object[]{this.subject});
                case USER:
                    return context.getString(R.string.branch_user_share_subject, new Object[]{this.subject});
                case CHALLENGE:
                    return this.subject;
                default:
                    return "";
            }
        }

        /**
         * Builds the endpoint that doInBackground queries for the link. ROUND, USER and CHALLENGE
         * use only id.
         */
        public String fetchUrl() {
            switch (this) {
                case ROUND:
                    return ApiUrls.roundBranchUrl(this.id);
                case HOLE:
                    // Without a hole id, the round link is built from the id set on HOLE.
                    if (HOLE.extraId == 0) {
                        return ApiUrls.roundBranchUrl(this.id);
                    }
                    return ApiUrls.roundHoleBranchUrl(this.id, this.extraId);
                case USER:
                    return ApiUrls.userBranchUrl(this.id);
                case CHALLENGE:
                    return ApiUrls.challengeBranchUrl(this.id);
                default:
                    return "";
            }
        }

        public String getTitle() {
            return this.title;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setSecondId(long extraId) {
            this.extraId = extraId;
        }

        public void setSubjectId(String subject) {
            this.subject = subject;
        }

        public void setTextArgs(String... args) {
            this.textArgs = args;
        }
    }

    public BranchShareAsync(Context context) {
        this(context, null);
    }

    public BranchShareAsync(Context context, Dialog progressDialog) {
        super(logTag);
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    public String doInBackground(ShareType... params) {
        String url = null;
        if (params == null) {
            return null;
        }
        this.shareType = params[0];
        try {
            JSONObject res = ServerApi.fetchByUrl(this.shareType.fetchUrl(), logTag);
            if (res.optInt("status") == 200 && res.optBoolean("success")) {
                url = res.optString("message");
            }
            return url;
        } catch (InterruptedException | ExecutionException | TimeoutException | NetworkErrorException e) {
            Logger4.exception(logTag, "Handled - BranchShareAsync.doInBackgroud:" + e, e);
            return null;
        }
    }

    @Override
    public void onPostExecute(String text) {
        super.onPostExecute(text);
        // The dialog is dismissed before either branch, so it closes on success and on failure.
        AppUtils.dismissDialog(this.progressDialog);
        if (!TextUtils.isEmpty(text)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.shareType.getSubject(this.context));
            shareIntent.putExtra(Intent.EXTRA_TEXT, this.shareType.getText(this.context, text));
            this.context.startActivity(Intent.createChooser(shareIntent, this.shareType.getTitle()));
            return;
        }
        // Reached for a null or empty link, which covers failed requests and null params alike.
        DialogHelper.showSimpleError(this.context, "Error!!", this.context.getString(R.string.settings_network_issue));
    }

    public static String getShareLogTag() {
        return logTag;
    }
}
