/*
 * Loads either a user's list of note topics (no topic id) or one topic's messages (with a topic
 * id) through TopicsAsync, twenty at a time. It reloads from the first page on every resume. The
 * first page builds a new adapter and is kept in data; later pages are added to that adapter.
 * Inside a topic, the reply box posts through SendMessageAsync and reloads when the post succeeds.
 * SwipeActions slides a row's content aside and keeps at most one row open.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.melriria.game.R;
import org.melriria.game.async.SendMessageAsync;
import org.melriria.game.async.TopicsAsync;

import unnamed.ActivityContext;
import unnamed.AppUtils;
import unnamed.CoachNotesAdapter;
import unnamed.ErrorInfo;
import unnamed.FeedActionListener;
import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.SwipeActionHolder;
import unnamed.UserSession;

/**
 * A user's coaching notes, or one note's messages with a reply box. Rows swipe open to show
 * their edit and delete actions.
 */
public class CoachNotesActivity extends DataDroidActivity implements ActivityContext, FeedActionListener {
    public static final String TAG = AppUtils.getClassName(CoachNotesActivity.class);
    public static final long PAGE_SIZE = 20;

    public RecyclerView notesList;
    public Button postButton;
    public EditText replyText;
    public View replyContainer;
    public TextView emptyView;
    public ProgressBar progressBar;
    public SwipeActions headerDecoration;

    public long userId;
    public long topicId;
    public long messageId;
    public long offset;
    public TopicsAsync loadTask;
    public TopicsAsync.TopicsResult data;

    public static Intent createIntent(Context context, long userId) {
        return new Intent(context, CoachNotesActivity.class).putExtra("user_id", userId);
    }

    public static Intent createTopicIntent(Context context, long userId, long topicId, long messageId, String subject) {
        return createIntent(context, userId).putExtra("topic_id", topicId).putExtra("message_id", messageId)
                .putExtra("subject", subject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_notes);
        setToolbar(findViewById(R.id.toolbar));
        // With no user extra, the signed-in user's notes are shown.
        userId = getIntent().getLongExtra("user_id", UserSession.getUserId());
        topicId = getIntent().getLongExtra("topic_id", 0);
        messageId = getIntent().getLongExtra("message_id", 0);
        // A topic id of 0 means the list of topics; any other value opens that topic's messages
        // under its subject.
        if (topicId != 0) {
            setTitle(getIntent().getStringExtra("subject"));
        }

        progressBar = findViewById(R.id.progress_spinner);
        emptyView = findViewById(R.id.txtEmptyView);
        replyContainer = findViewById(R.id.reply_container);
        replyText = findViewById(R.id.txtReply);
        postButton = findViewById(R.id.btnPost);
        postButton.setOnClickListener(v -> onPostClicked());
        View newNote = findViewById(R.id.btnNewNote);
        // The new-note button appears only in the topic list, and the reply box only inside a
        // topic.
        newNote.setVisibility(topicId == 0 ? View.VISIBLE : View.GONE);
        newNote.setOnClickListener(v -> startActivity(NewCoachNoteActivity.createIntent(this, null, userId)));
        setReplyVisible(topicId != 0);

        notesList = findViewById(R.id.list_notes);
        notesList.setLayoutManager(new LinearLayoutManager(this));
        headerDecoration = new SwipeActions();
        new ItemTouchHelper(headerDecoration).attachToRecyclerView(notesList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate does not load; the first load runs on the first resume, and again each time the
        // screen returns, for example after a new note is written.
        reload();
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /** The notes are the user's own when they are about the signed-in user. */
    public boolean isOwnNotes() {
        return userId == UserSession.getUserId();
    }

    public void setReplyVisible(boolean visible) {
        replyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void reload() {
        offset = 0;
        load();
    }

    public final void load() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new TopicsAsync(this, userId, topicId);
        loadTask.execute(PAGE_SIZE, offset);
    }

    @Override
    public void loadMore() {
        // A cancelled task does not block the next page. With a total of 30, offset 0 moves to 20
        // because 30 > 20. At 20 it stops, because 30 > 40 is false.
        if (data != null && data.resultSetInfo != null && data.resultSetInfo.total_size > offset + PAGE_SIZE
                && (loadTask == null || loadTask.isCancelled() || loadTask.getStatus() != unnamed.TaskState.RUNNING)) {
            offset += PAGE_SIZE;
            load();
        }
    }

    @Override
    public void showProgress(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMessage(String message, ErrorInfo type, boolean clearExisting) {
        showToast(message, type, clearExisting);
    }

    @Override
    public void onPreExecute() {
        showProgress(true);
    }

    @Override
    public void onPostExecute(Object result) {
        showProgress(false);
        TopicsAsync.TopicsResult page = (TopicsAsync.TopicsResult) result;
        // A null page leaves the list and the empty view as they were.
        if (page == null) {
            return;
        }
        CoachNotesAdapter adapter = (CoachNotesAdapter) notesList.getAdapter();
        // The first page, or any page that arrives before an adapter exists, replaces data and the
        // adapter. The last argument tells the adapter whether a topic is open.
        if (adapter == null || offset == 0) {
            data = page;
            notesList.setAdapter(new CoachNotesAdapter(page, this, topicId != 0));
        } else {
            adapter.addData(page);
        }
        // The empty text is decided by data, which holds the first page's result.
        emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Posts the typed reply to the note's thread and reloads it. */
    public final void onPostClicked() {
        final String body = replyText.getText().toString().trim();
        // An empty reply, or having no open topic, is ignored without a message.
        if (body.isEmpty() || topicId == 0) {
            return;
        }
        trackEvent("COACH PORTAL", "COACH NOTES", "Reply");
        showProgress(true);
        // The button stays disabled until the request answers, so a second tap cannot post twice.
        postButton.setEnabled(false);
        new SendMessageAsync(this, new SendMessageAsync.Callback() {
            @Override
            public void onSuccess() {
                // The button is enabled again on both outcomes. On success the box is cleared and
                // the thread reloads from its first page, so the new reply shows.
                postButton.setEnabled(true);
                replyText.setText("");
                reload();
            }

            @Override
            public void onFailure() {
                postButton.setEnabled(true);
                showMessage(getString(R.string.notes_can_not_save), ErrorInfo.INFO, true);
            }
        }, false) {
            @Override
            public Object doInBackground(Object[] params) {
                try {
                    return ServerApi.postTopicReply(body, topicId, messageId, TAG);
                } catch (Exception e) {
                    Logger4.logError(TAG, "Handled - reply:" + e);
                    return false;
                }
            }
        }.execute();
    }

    /**
     * Swiping a row left opens it as far as its holder allows, showing the actions behind it;
     * reset closes the open row.
     */
    public class SwipeActions extends ItemTouchHelper.SimpleCallback {
        public RecyclerView.ViewHolder openHolder;

        public SwipeActions() {
            // No drag directions are set, so rows cannot be moved; swipes go left only.
            super(0, ItemTouchHelper.LEFT);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            // A row cannot be swiped if its holder is not a SwipeActionHolder or reports a limit
            // of 0.
            return holder instanceof SwipeActionHolder && ((SwipeActionHolder) holder).getSwipeThreshold() > 0
                    ? ItemTouchHelper.LEFT : 0;
        }

        @Override
        public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder holder) {
            // With a threshold this high, a drag never travels far enough to complete a swipe.
            return Float.MAX_VALUE;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        }

        /** Follows the finger up to the holder's limit; a row let go past half of it stays open. */
        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            float limit = ((SwipeActionHolder) holder).getSwipeThreshold();
            // Only the content layer moves, which uncovers what lies behind it in the row.
            View content = holder.itemView.findViewById(R.id.view_list_repo_content);
            if (isCurrentlyActive) {
                if (openHolder != holder) {
                    // Starting to drag another row closes the row that is open.
                    reset();
                }
                // dX is negative when dragging left, so max clamps it: with a limit of 200, a dX
                // of −350 draws at −200.
                content.setTranslationX(Math.max(dX, -limit));
                // With a limit of 200, a drag of 120 passes the half mark of 100 and marks the row
                // open; a drag of 80 clears it.
                openHolder = -dX > limit / 2 ? holder : null;
            } else if (openHolder != holder) {
                content.setTranslationX(Math.max(dX, -limit));
            }
        }

        public void reset() {
            if (openHolder != null) {
                openHolder.itemView.findViewById(R.id.view_list_repo_content).setTranslationX(0);
                openHolder = null;
            }
        }
    }
}
