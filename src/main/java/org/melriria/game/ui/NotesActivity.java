/*
 * Lets a user view the note on a round and edit it if they own it. The text is saved when they
 * leave the screen. createIntent packs the round id, user id and note into extras, and onCreate
 * reads them back. Back or the toolbar home button starts SaveNotesTask, which shows the spinner,
 * then sends changed text to the server and updates the cached round in the background. It then
 * returns the round id and text as the activity result and finishes. The task reaches the activity
 * only through a WeakReference, and reads its fields through the static getters at the end of the
 * class.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.FetchSyncRoundAsync;

import unnamed.AppUtils;
import unnamed.ObjectCache;
import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.UserSession;

public class NotesActivity extends DataDroidActivity {

    public static final String TAG = AppUtils.getClassName(NotesActivity.class);

    public long userId;

    public long roundId;

    public TextView noteView;

    /**
     * Note as it was at launch. saveNote compares the edited text against it to decide whether
     * anything changed.
     */
    public String note;

    public ProgressBar progressSpinner;

    /**
     * Kept so onDestroy can cancel a save that is still running.
     */
    public SaveNotesTask saveTask;

    public static Intent createIntent(Context context, long userId, long roundId, String note) {
        Intent intent = new Intent(context, NotesActivity.class);
        intent.putExtra("round_id", roundId);
        intent.putExtra("user_id", userId);
        intent.putExtra("note", note);
        return intent;
    }

    @Override
    public String getScreenName() {
        return "Notes";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Does not call super. The activity is finished from onSaveFinished once the save task
        // completes, so the result intent always carries the note text.
        String note = noteView.getText().toString();
        saveTask = new SaveNotesTask(this);
        saveTask.execute(new String[]{note});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitleColor(toolbar);
        setupToolbar();

        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
        noteView = (TextView) findViewById(R.id.notesEDT);

        setupToolbar();

        roundId = getIntent().getLongExtra("round_id", 0);
        userId = getIntent().getLongExtra("user_id", 0);
        note = getIntent().getStringExtra("note");

        // A missing extra becomes an empty string, so setText and the equals check in saveNote
        // never get null.
        if (null == note)
            note = "";

        // Only the session user's own note is editable. For anyone else the view is disabled and
        // no focus listener is attached.
        if (userId != UserSession.getUserId()) {
            noteView.setEnabled(false);

        } else {
            noteView.setOnFocusChangeListener((view, b) -> onNoteFocusChanged(view, b));
        }

        noteView.setText(note);
    }

    private void onNoteFocusChanged(View v, boolean hasFocus) {
        // Both arguments are ignored. Whenever focus changes, the note view asks for focus and, if
        // it gets it, the soft keyboard is forced to stay visible.
        if (noteView.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (saveTask != null) {
            saveTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgress(boolean flag) {
        progressSpinner.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    //region async

    public static class SaveNotesTask extends BackgroundTask {

        public final WeakReference<NotesActivity> activityRef;

        public SaveNotesTask(NotesActivity context) {
            super(NotesActivity.getTag());

            // Each callback re-reads this reference and skips its UI work once the activity has
            // been cleared.
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            NotesActivity notesActivity = activityRef.get();
            if (notesActivity == null)
                return;

            notesActivity.showProgress(true);
        }

        /**
         * Returns -1, the value of Activity.RESULT_OK, both after a successful save and when
         * nothing needed saving. Returns 0, RESULT_CANCELED, when the send or the cache update
         * throws.
         */
        public Integer saveNote(String... params) {
            NotesActivity notesActivity = activityRef.get();
            if (notesActivity == null)
                return -1;

            // The server call and cache update happen only when the session user owns the note and
            // the text differs from the launch value.
            if (getUserId(notesActivity) == UserSession.getUserId() && !getNote(notesActivity).equals(params[0])) {
                try {
                    ServerApi.sendRoundEvent(getRoundId(notesActivity), params[0], NotesActivity.getTag());

                    // Keeps the locally cached round in step with the server, so screens reading
                    // the cache see the new note.
                    FetchSyncRoundAsync.SyncRoundResult syncRoundResult = ObjectCache.loadFriendsRoundById(getRoundId(notesActivity));
                    syncRoundResult.note = params[0];
                    ObjectCache.saveFriendsRound(syncRoundResult);

                } catch (Exception e) {
                    Logger4.error(NotesActivity.getTag(), "Handled - SaveNotesAsync.doInBackground():" + e, e);
                    return 0;
                }
            }

            return -1;
        }

        /**
         * The integer from saveNote goes straight to setResult, and the note is read from the
         * view, so the caller gets the edited text even when saving failed.
         */
        public void onSaveFinished(Integer result) {
            super.onPostExecute(result);

            NotesActivity notesActivity = activityRef.get();
            if (notesActivity == null)
                return;

            notesActivity.showProgress(false);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("round_id", getRoundId(notesActivity));
            returnIntent.putExtra("note", getNoteView(notesActivity).getText().toString());

            notesActivity.setResult(result, returnIntent);
            notesActivity.finish();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Only casts and forwards. The real work is in saveNote and onSaveFinished.
            return saveNote((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onSaveFinished((Integer) result);
        }
    }

    //endregion

    public static TextView getNoteView(NotesActivity x) {
        return x.noteView;
    }

    public static String getNote(NotesActivity x) {
        return x.note;
    }

    public static long getRoundId(NotesActivity x) {
        return x.roundId;
    }

    public static long getUserId(NotesActivity x) {
        return x.userId;
    }

    public static String getTag() {
        return TAG;
    }
}
