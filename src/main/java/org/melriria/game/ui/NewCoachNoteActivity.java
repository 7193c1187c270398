/*
 * Creates a new coach note, or edits an existing one when a Topic arrives in the intent. onCreate
 * reads the extras, fills the form and wires watchers that enable Post only while the title is
 * non-blank. Posting runs a SendMessageAsync. Its callback routes back through static helpers to
 * onSaveSuccess or onSaveFailure, and onDestroy cancels a task that is still running.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import org.melriria.game.R;
import org.melriria.game.async.SendMessageAsync;
import org.melriria.game.data.model.Topic;

import unnamed.AppUtils;
import unnamed.KeyboardHelper;
import unnamed.MessageType;

public class NewCoachNoteActivity extends DataDroidActivity {
    public static final String TAG = AppUtils.getClassName(NewCoachNoteActivity.class);

    public EditText titleEditText;
    public EditText descEditText;
    public LinearLayout containerLayout;
    public Button postButton;
    public ProgressBar progressBar;

    /**
     * Set in onCreate when a topic is present. It must be set before initViews, which uses it to
     * choose prefilling and the button label.
     */
    public boolean isEditing = false;
    public SendMessageAsync saveTask;

    public Topic topic;
    /**
     * Defaults to 0 when the extra is missing. Only the create path sends it.
     */
    public long userId;

    /**
     * Shared by both save paths. It reaches the activity through the static notify helpers, which
     * only forward the call.
     */
    public SendMessageAsync.Callback saveCallback = new SendMessageAsync.Callback() {
        @Override
        public void onSuccess() {
            notifySaveSuccess(NewCoachNoteActivity.this);
        }

        @Override
        public void onFailure() {
            notifySaveFailure(NewCoachNoteActivity.this);
        }
    };

    /**
     * Passing a null topic opens the screen in create mode; any non-null topic switches it to
     * editing.
     */
    public static Intent createIntent(Context context, Topic topic, long userId) {
        Intent i = new Intent(context, NewCoachNoteActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("topic", topic);
        extras.putLong("user_id", userId);
        i.putExtras(extras);

        return i;
    }

    public final void onSaveSuccess() {
        setResult(Activity.RESULT_OK);
        dismissDialog();
        showProgress(false);
        finish();
    }

    public static void notifySaveFailure(NewCoachNoteActivity activity) {
        activity.onSaveFailure();
    }

    public static void notifySaveSuccess(NewCoachNoteActivity activity) {
        activity.onSaveSuccess();
    }

    /**
     * Registered after initViews, so the text set there in edit mode does not fire these watchers.
     * In edit mode, Post stays disabled until the user changes either field.
     */
    public final void setupListeners() {
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trimming makes a title of only spaces count as empty.
                if (s.toString().trim().length() > 0) {
                    postButton.setEnabled(true);
                } else {
                    postButton.setEnabled(false);
                }
            }
        });
        descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The description never decides whether Post is enabled; editing it only re-checks
                // the title, so an empty description is accepted.
                if (titleEditText.getText().toString().trim().length() > 0) {
                    postButton.setEnabled(true);
                } else {
                    postButton.setEnabled(false);
                }
            }
        });
        postButton.setOnClickListener(this::onPostClicked);
    }

    public final void initViews() {
        containerLayout = (LinearLayout) findViewById(R.id.llcontainer);
        setContainer(containerLayout);
        titleEditText = (EditText) findViewById(R.id.edtTopicTitle);
        descEditText = (EditText) findViewById(R.id.edtTopicDesc);
        postButton = (Button) findViewById(R.id.btn_post);
        postButton.setEnabled(false);

        if (isEditing) {
            postButton.setText(getString(R.string.save).toUpperCase());
            titleEditText.setText(topic.getSubject());
            descEditText.setText(topic.getMessage());
        }

        // Hides the spinner that onCreate made visible, so the form is shown idle until a save
        // starts.
        showProgress(false);
    }

    public void showProgress( boolean enabled ) {
        if(progressBar != null){
            progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard through the button's window. No result is set here, so the caller
        // gets RESULT_CANCELED.
        KeyboardHelper.INSTANCE.hideKeyboard(postButton);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_coach_note);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setToolbarTitleColor(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.VISIBLE);

        setupToolbar();
        topic = getIntent().getParcelableExtra("topic");
        if (topic != null) {
            setTitle(getString(R.string.edit_note));
            isEditing = true;
        }

        userId = getIntent().getLongExtra("user_id", 0);

        showProgress(true);
        initViews();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a save still in flight so its callback does not act on a destroyed screen.
        if(saveTask != null){
            saveTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the title, the description and the user id as a string; the third constructor argument
     * is true here and false in updateNote.
     */
    public final void createNote(){
        saveTask = new SendMessageAsync(null, saveCallback, true);
        saveTask.execute(new String[]{titleEditText.getText().toString(), descEditText.getText().toString(), userId+""});
    }

    /**
     * Post is disabled for the whole save. Success finishes the screen, while after onSaveFailure
     * the button stays disabled until a text change in either field re-runs a watcher.
     */
    public final void saveNote(){
        showMessage(getString(R.string.saving_note));
        showProgress(true);
        postButton.setEnabled(false);

        if(!isEditing){
            createNote();
        } else {
            updateNote();
        }
    }

    /**
     * Sends an id only for a part that changed, otherwise an empty string. For example, with topic
     * id 42 and a changed title but the same message, the arguments are the new title, the
     * message, "42" and "".
     */
    public final void updateNote(){
        String topicId = "";
        if (!topic.getSubject().equals(titleEditText.getText().toString())) {
            topicId = topic.getId() + "";
        }

        String topicMessageId = "";
        if (!topic.getMessage().equals(descEditText.getText().toString())) {
            topicMessageId = topic.getMessageId() + "";
        }

        saveTask = new SendMessageAsync(null, saveCallback, false);
        saveTask.execute(new String[]{titleEditText.getText().toString(), descEditText.getText().toString(), topicId, topicMessageId});
    }

    private void onPostClicked(View v){
        saveNote();
    }

    /**
     * A failure records RESULT_CANCELED, and the screen stays open so the user can retry.
     */
    public final void onSaveFailure(){
        setResult(Activity.RESULT_CANCELED);
        dismissDialog();
        showProgress(false);
        showToast(getString(R.string.notes_can_not_save), MessageType.WARNING, true);
    }

    @Override
    public String getScreenName() {
        return "NewCoachNote";
    }
}
