/*
 * Shows coach-note threads in a RecyclerView. When isCoach is false each row is a topic with its
 * subject, up to three contributor avatars and a last-editor line. When isCoach is true each row
 * is one message of a topic, and it can be edited inline. Both holders share BaseNoteViewHolder,
 * which fills the by-line, the HTML body and a short date from the item and from the dataSource's
 * relatedUsers map. Deleting runs confirmDelete, then the dialog, onDeleteClick, CoachActionAsync
 * and finally onDeleteConfirmed. Editing runs toggleMessageEdit, then the TextWatcher's
 * write-back, then startMessageEdit, which saves through SendMessageAsync.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.melriria.game.R;
import org.melriria.game.async.CoachActionAsync;
import org.melriria.game.async.SendMessageAsync;
import org.melriria.game.async.TopicsAsync;
import org.melriria.game.data.model.Topic;
import org.melriria.game.data.model.TopicMessage;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.CoachNotesActivity;
import org.melriria.game.ui.NewCoachNoteActivity;
import org.melriria.game.views.CircularImageView;

public class CoachNotesAdapter extends RecyclerView.Adapter {

    /**
     * Log tag returned by getTag and passed to Logger4 in bind.
     */
    public static String TAG = "hi2";
    /**
     * getItemViewType picks the type from isCoach alone, not per item, so one adapter never mixes
     * topic and message rows.
     */
    public static int TYPE_TOPIC = 1;
    public static int TYPE_MESSAGE = 2;

    public ActivityContext fragment;
    /**
     * Holds the items and the relatedUsers map. bind calls getFullName on each looked-up user
     * directly, so every creator, contributor and message user id that is bound needs an entry
     * there.
     */
    public TopicsAsync.TopicsResult dataSource;
    /**
     * Decides the row type, where the by-line, date and body come from, and which delete action
     * and dialog strings are used.
     */
    public final boolean isCoach;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    /**
     * Only the most recently started delete or save task is kept in these fields.
     */
    public CoachActionAsync deleteTask;
    public SendMessageAsync saveTask;

    public CoachNotesActivity activity;

    public CoachNotesAdapter(TopicsAsync.TopicsResult dataSource, ActivityContext fragment, boolean isCoach) {
        this.fragment = fragment;
        // The cast requires the fragment's context to be a CoachNotesActivity; postButton,
        // notesList, headerDecoration and trackEvent are all reached through it.
        activity = (CoachNotesActivity) fragment.getContext();
        // Avatars are cached on disk but not in memory and drawn as circles. The view is reset
        // before each load so a recycled row does not keep the previous avatar. The avatar
        // drawable is shown for an empty or failed URI.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar).showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar)
                .cacheInMemory(false).resetViewBeforeLoading(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();

        this.isCoach = isCoach;
        this.dataSource = dataSource;
    }

    /**
     * Completion callback of the delete task: removes the item, notifies with the position
     * captured in confirmDelete, and hides the progress shown in onDeleteClick.
     */
    private void onDeleteConfirmed(Object item, int position) {
        dataSource.removeItem(item);
        notifyItemRemoved(position);
        fragment.showProgress(false);
    }

    /**
     * Click listener for the delete dialog. Only a click on the view with id btnAddClub starts the
     * delete; any other view passed in does nothing.
     */
    private void onDeleteClick(Object item, int position, long actionType, long noteItemId, View view) {
        if(view.getId() == R.id.btnAddClub) {
            fragment.showProgress(true);
            deleteTask = new CoachActionAsync(fragment, () -> onDeleteConfirmed(item, position));
            // Arguments are the action ordinal first, then the id of the topic or message.
            deleteTask.execute(new Long[]{actionType, noteItemId});
        }
    }

    /**
     * Merges a further page into the source and rebinds every row.
     */
    public void addData(TopicsAsync.TopicsResult data) {
        dataSource.merge(data);
        notifyDataSetChanged();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Does not notify the adapter, so the caller must refresh the list itself.
     */
    public void clearData() {
        dataSource.clearItems();
    }

    @Override
    public int getItemViewType(int position) {
        if (isCoach) {
            return TYPE_MESSAGE;
        }
        return TYPE_TOPIC;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(((BaseNoteViewHolder) holder), position);
    }

    public void bindItem(BaseNoteViewHolder holder, int position) {
        // Reaching the last item requests the next page
        if (position >= getItemCount() - 1) {
            fragment.loadNextPage();
        }

        if (!dataSource.isEmpty() || dataSource.size() > 0) {
            holder.bind(position);
        }

    }

    @Override
    public BaseNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TYPE_TOPIC gets the notes layout; any other type gets the message layout.
        if (viewType == TYPE_TOPIC) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coach_notes_list_item, parent, false);
            return new TopicViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coach_topic_message_list_item, parent, false);
        return new MessageViewHolder(itemView);
    }

    /**
     * Subclasses must assign topic or message before calling super.bind, because getByLine,
     * getDate and getBody read those fields.
     */
    public abstract class BaseNoteViewHolder extends RecyclerView.ViewHolder {
        public Topic topic;
        public TopicMessage message;
        /**
         * Each holder has its own parser for the stored timestamps; bind sets its zone to UTC.
         */
        public SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        /**
         * Short date style in the default locale, fixed when the holder is created.
         */
        public java.text.DateFormat displayDateFormat = DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());

        public final View itemView;

        public final TextView byText;
        public final TextView dateText;
        public final TextView bodyText;
        public final CircularImageView avatar3;
        public View userClickable;
        public View actionContainer, deleteButton, editButton;

        public BaseNoteViewHolder(View itemView) {
            super(itemView);
            this.itemView            = itemView;
            byText = itemView.findViewById(R.id.txtTopicBy);
            dateText = itemView.findViewById(R.id.txtTopicDate);
            bodyText = itemView.findViewById(R.id.txtTopicMessage);
            avatar3 = itemView.findViewById(R.id.img_feed_avatar3);
            userClickable = itemView.findViewById(R.id.rl_user_clickable);
            actionContainer = itemView.findViewById(R.id.view_list_repo_action_container);

            userClickable = itemView.findViewById(R.id.rl_user_clickable);
            // Opens topic details. Message rows exist only when isCoach is true, and
            // onDetailsClick does nothing then, so in message rows this click has no effect.
            userClickable.setOnClickListener(this::onUserClicked);

            deleteButton = itemView.findViewById(R.id.btnDelete);
            editButton = itemView.findViewById(R.id.view_list_repo_action_edit);
            // MessageViewHolder replaces this listener with toggleMessageEdit; topic rows keep it
            // and open the note editor.
            editButton.setOnClickListener(this::onEditClicked);
        }

        /**
         * Controls whether actionContainer is shown in bind and whether getSwipeThreshold returns
         * a width or 0.
         */
        public abstract boolean isOwnContent();

        private void onUserClicked(View v) {
            onDetailsClick(topic);
        }

        private void onEditClicked(View v) {
            onEditNotesClick(topic);
        }

        public final String getByLine() {
            if (isCoach) {
                // Coach mode names the message's author; otherwise it names the topic's creator,
                // both through the R.string.by format.
                return String.format(fragment.getContext().getString(R.string.by), dataSource.relatedUsers.get(message.getUser_id()).getFullName());
            }

            return String.format(fragment.getContext().getString(R.string.by), dataSource.relatedUsers.get(topic.getCreator_id()).getFullName());
        }

        public final String getDate() {
            return isCoach ? message.getCreated_utc_timestamp() : topic.getCreated_utc_timestamp();
        }

        public String getBody() {
            if (isCoach) {
                return message.getBody();
            }
            return topic.getMessage();
        }

        /**
         * If the date fails to parse, the error is logged and dateText is cleared.
         */
        public void bind(int position) {
            byText.setText(getByLine());

            // The body is HTML; edited text stores line breaks as <br /> tags. Linkify then turns
            // web addresses, emails, phone numbers and map addresses into links.
            bodyText.setText(HtmlUtils.fromHtml(getBody()));
            Linkify.addLinks(bodyText, Linkify.ALL);

            try {
                // The stored timestamp is read as UTC and then formatted in the device zone. A
                // timestamp at 23:30 UTC can therefore show the next day's date in a zone ahead of
                // UTC.
                isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = isoDateFormat.parse(getDate());
                // Only the short date in the device locale is shown; the time is dropped.
                String displayDate = displayDateFormat.format(date);

                dateText.setText(displayDate);
            } catch (Exception e) {
                Logger4.error(getTag(), "Handled - onBindViewHolder:" + e, e);
                dateText.setText("");
            }
        }
    }

    public class TopicViewHolder extends BaseNoteViewHolder implements SwipeActionHolder {
        public final CircularImageView avatar1, avatar2;

        public final TextView lastEditedBy;
        public final TextView titleView;

        /**
         * Filled in reverse, so contributor 0 goes to avatar3, contributor 1 to avatar2 and
         * contributor 2 to avatar1.
         */
        public CircularImageView[] avatarViews = new CircularImageView[3];

        public TopicViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtTopicTitle);
            avatar1 = itemView.findViewById(R.id.img_feed_avatar1);
            lastEditedBy = itemView.findViewById(R.id.txtTopicLastEditedBy);
            avatar2 = itemView.findViewById(R.id.img_feed_avatar2);

            avatarViews[0] = avatar3;
            avatarViews[1] = avatar2;
            avatarViews[2] = avatar1;

            // A tap anywhere on the row opens the topic, the same as a tap on the user area.
            itemView.setOnClickListener(this::onUserClicked);
            deleteButton.setOnClickListener(this::onDeleteClicked);
        }

        private void onUserClicked(View v) {
            onDetailsClick(topic);
        }

        private void onDeleteClicked(View v) {
            confirmDelete(topic);
        }

        @Override
        public boolean isOwnContent() {
            return topic.getCreator_id() == UserSession.getUserId();
        }

        @Override
        public void bind(int position) {
            // Must come before super.bind, which reads topic for the by-line, date and body.
            topic = (Topic) dataSource.getItem(position);
            super.bind(position);

            titleView.setText(topic.getSubject());

            if (isOwnContent()) {
                actionContainer.setVisibility(View.VISIBLE);
            }
            else {
                actionContainer.setVisibility(View.GONE);
            }

            // The last id in the contributor list is shown as last editor. With no contributors,
            // lastEditedBy is cleared.
            if (topic.getContributor_id().size() > 0) {

                // Contributors [4, 9, 7] give index 2, so user 7 is named as last editor.
                int lastContributor = topic.getContributor_id().size() - 1;

                long lastEditedById = topic.getContributor_id().get(lastContributor);
                lastEditedBy.setText(String.format(fragment.getContext().getString(R.string.last_edited_by), dataSource.relatedUsers.get(lastEditedById).getFullName()));
            }
            else {
                lastEditedBy.setText("");
            }

            // With two contributors, slots 0 and 1 show avatars and slot 2 is INVISIBLE, which
            // keeps its space in the layout.
            for(int i = 0; i < 3; i++) {
                if (topic.getContributor_id().size() > i) {
                    User user = dataSource.relatedUsers.get(topic.getContributor_id().get(i).longValue());


                    String avatarUrl;

                    if (!TextUtils.isEmpty(user.avatar)) {
                        // The %SIZE% placeholder in the stored avatar template becomes "small". A
                        // value without "http", such as one starting with "//", gets "http:"
                        // prepended.
                        avatarUrl = user.avatar.replace("%SIZE%", "small");
                        if (!avatarUrl.contains("http")) {
                            avatarUrl = "http:" + avatarUrl;
                        }

                        avatarViews[i].setTag(avatarUrl);
                    } else {
                        avatarViews[i].setTag(user.id);
                        avatarUrl = "drawable://" + R.drawable.avatar;
                    }

                    avatarViews[i].setVisibility(View.VISIBLE);
                    // The listener gets the requested URL so it can fade in only the image that
                    // matches this bind.
                    imageLoader.displayImage(avatarUrl, avatarViews[i], displayOptions, new AvatarLoadingListener(avatarUrl));
                }
                else {
                    avatarViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public float getSwipeThreshold() {
            if (isOwnContent()) {
                return actionContainer.getWidth();
            }

            return 0;
        }

        @Override
        public String toString() {
            return super.toString() + " '" + byText.getText() + "'";
        }
    }

    public class MessageViewHolder extends BaseNoteViewHolder implements SwipeActionHolder {
        public View cutDivider;
        public View fullDivider;
        /**
         * Child 0 shows the read-only body and child 1 shows the editor.
         */
        public ViewFlipper contentFlipper;
        public EditText messageEditText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            cutDivider = itemView.findViewById(R.id.divider_cut);
            fullDivider = itemView.findViewById(R.id.divider_Full);

            // These replace the listeners set in the base constructor, so delete and edit act on
            // message instead of topic.
            deleteButton.setOnClickListener(this::onDeleteClicked);
            editButton.setOnClickListener(this::onEditClicked);
            contentFlipper = itemView.findViewById(R.id.vltxtFlipper);

            messageEditText = itemView.findViewById(R.id.txtTopicMessageEdt);
            messageEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Text changes while not in edit mode, such as the setText calls in bind,
                    // change nothing here.
                    if (message.isEdit) {
                        // Blank or whitespace-only text disables posting.
                        if (messageEditText.getText().toString().trim().length() <= 0) {
                            activity.postButton.setEnabled(false);
                        }
                        else {
                            int position = dataSource.indexOfItem(message);
                            activity.postButton.setEnabled(true);
                            // The row position is stored on the post button as a tag.
                            activity.postButton.setTag(position);

                            // Line breaks are stored as HTML
                            String tmp = messageEditText.getText().toString().replaceAll("\\n", "<br />");
                            // Sets the body on the bound message and on the item found at that
                            // position.
                            message.setBody(tmp);
                            ((TopicMessage) dataSource.getItem(position)).setBody(tmp);
                        }
                    }
                }
            });
        }

        private void onDeleteClicked(View v) {
            confirmDelete(message);
        }

        private void onEditClicked(View v) {
            toggleMessageEdit(message);
        }

        @Override
        public boolean isOwnContent() {
            // Returns false while editing, which hides the action buttons and makes the swipe
            // threshold 0.
            return message.getUser_id() == UserSession.getUserId() && !message.isEdit;
        }

        @Override
        public void bind(int position) {
            message = (TopicMessage) dataSource.getItem(position);
            super.bind(position);

            User user = dataSource.relatedUsers.get(message.getUser_id());

            String avatarUrl;
            // Resets the flipper and the editor text so a recycled holder never keeps a previous
            // row's edit state.
            contentFlipper.setDisplayedChild(0);
            messageEditText.setText(getBody());

            if (isOwnContent()) {
                actionContainer.setVisibility(View.VISIBLE);
            }
            else {
                actionContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(user.avatar)) {
                avatarUrl = user.avatar.replace("%SIZE%", "small");
                if (!avatarUrl.contains("http")) {
                    avatarUrl = "http:" + avatarUrl;
                }

                avatar3.setTag(avatarUrl);
            } else {
                avatarUrl = "drawable://" + R.drawable.avatar;
                avatar3.setTag(user.id);
            }

            imageLoader.displayImage(avatarUrl, avatar3, displayOptions, new AvatarLoadingListener(avatarUrl));


            if (message.isEdit) {
                Logger4.debug(getTag(), "set Enable");

                contentFlipper.setDisplayedChild(1);
                // Copies the displayed body text into the editor, replacing the raw body set
                // above.
                messageEditText.setText(bodyText.getText().toString());
                messageEditText.setCursorVisible(true);

                // Only if focus is granted: the cursor moves to the end, the editor is shown and
                // the list scrolls to this row.
                if (messageEditText.requestFocus()) {
                    int pos = messageEditText.length();
                    Selection.setSelection(messageEditText.getText(), pos);

                    ViewUtils.visibility.show(messageEditText);

                    activity.notesList.scrollToPosition(position);
                }
            }
            else {
                contentFlipper.setDisplayedChild(0);
            }

            // With 5 items, position 4 gets the full divider and positions 0 to 3 get the cut one.
            boolean isLast = position >= dataSource.size() - 1;
            fullDivider.setVisibility(isLast ? View.VISIBLE: View.GONE);
            cutDivider.setVisibility(!isLast ? View.VISIBLE: View.GONE);
        }

        @Override
        public float getSwipeThreshold() {
            if (isOwnContent()) {
                return actionContainer.getWidth();
            }

            return 0;
        }

        @Override
        public String toString() {
            return super.toString() + " '" + byText.getText() + "'";
        }
    }

    /**
     * Flips the item's isEdit flag, which leaves edit mode after an edit, and sends the message
     * body and id. Progress stays shown until one of the callbacks runs.
     */
    public void startMessageEdit(int position) {
        TopicMessage message = (TopicMessage) dataSource.getItem(position);
        ViewUtils.visibility.hide(activity.postButton);
        fragment.showProgress(true);

        activity.postButton.setEnabled(false);
        ((TopicMessage) dataSource.getItem(position)).isEdit = !((TopicMessage) dataSource.getItem(position)).isEdit;
        activity.headerDecoration.reset();

        saveTask = new SendMessageAsync(null, new SendMessageAsync.Callback() {

            @Override
            public void onFailure() {
                fragment.showProgress(false);
                fragment.onErrorMessage(fragment.getContext().getString(R.string.notes_can_not_save), MessageType.ERROR, true);
            }

            @Override
            public void onSuccess() {
                activity.trackEvent("COACH PORTAL", "COACH NOTES", "Edit Message Save");
                // Rebinds every row; the edited message now has isEdit off and shows its read-only
                // view.
                notifyDataSetChanged();
                fragment.showProgress(false);
                activity.setReplyVisible(false);
            }
        }, false);

        saveTask.sendSingle(new String[]{"", message.getBody(), "0", String.valueOf(message.getId())});
    }

    /**
     * Only topic lists open the topic screen; coach lists ignore the click.
     */
    public final void onDetailsClick(Topic topic) {
        if (!isCoach) {
            fragment.getContext().startActivity(CoachNotesActivity.createTopicIntent(fragment.getContext(), topic.getUser_id(), topic.getId(), topic.getMessageId(), topic.getSubject()));
            activity.trackEvent("COACH PORTAL", "COACH NOTES", "Details Click:" + (activity.isOwnNotes() ? "His" : "others"));
        }
    }

    /**
     * Opens NewCoachNoteActivity for the given topic and its user id.
     */
    public final void onEditNotesClick(Topic topic) {
        activity.trackEvent("COACH PORTAL", "COACH NOTES", "Edit Notes:" + (activity.isOwnNotes() ? "His" : "others"));
        activity.headerDecoration.reset();
        Intent intent = NewCoachNoteActivity.createIntent(fragment.getContext(), topic, topic.getUser_id());

        fragment.getContext().startActivity(intent);
    }

    /**
     * Post button and reply visibility are chosen from the old flag before the flip. The rebind
     * then shows the editor or the read-only view to match the new flag.
     */
    public final void toggleMessageEdit(TopicMessage message) {

        if (message.isEdit) {
            ViewUtils.visibility.hide(activity.postButton);
            activity.setReplyVisible(false);
        }
        else {
            activity.trackEvent("COACH PORTAL", "COACH NOTES", "Edit Message Click");
            ViewUtils.visibility.show(activity.postButton);
            activity.setReplyVisible(true);
        }

        int position = dataSource.indexOfItem(message);
        ((TopicMessage) dataSource.getItem(position)).isEdit = !((TopicMessage) dataSource.getItem(position)).isEdit;

        notifyItemChanged(position);
    }

    /**
     * Captures the position now and shows a dialog; the item is deleted only after the dialog
     * reports a confirming click.
     */
    public final void confirmDelete(Object noteItem) {
        activity.trackEvent("COACH PORTAL","COACH NOTES", isCoach ? CoachActionAsync.CoachAction.DELETE_TOPIC_MESSAGE.toString() : CoachActionAsync.CoachAction.REMOVE_COACH_NOTES.toString());

        long noteItemId = isCoach ? ((TopicMessage)noteItem).getId() : ((Topic)noteItem).getId();
        // The ordinal is sent as the action code, so it depends on the declaration order of
        // CoachAction.
        long actionType = isCoach ? CoachActionAsync.CoachAction.DELETE_TOPIC_MESSAGE.ordinal() : CoachActionAsync.CoachAction.REMOVE_COACH_NOTES.ordinal();

        String msg = fragment.getContext().getString(isCoach ?
                R.string.delete_topic_msg_message :
                R.string.delete_message);

        String title = fragment.getContext().getString(isCoach ?
                R.string.delete_topic_message :
                R.string.delete_note);

        activity.headerDecoration.reset();
        int position = dataSource.indexOfItem(noteItem);

        DialogHelper.showDeleteClub(fragment.getContext(),
                msg,
                title,
                v -> onDeleteClick(noteItem, position, actionType, noteItemId, v));
    }

    public static class AvatarLoadingListener extends SimpleImageLoadingListener {
        public String url;

        public AvatarLoadingListener(String url) {
            this.url = url;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Fades in over 500 ms only when a bitmap arrived and its URI equals the one requested
            // for this bind.
            if (loadedImage != null && imageUri.equals(url)) {
                ImageView imageView = (ImageView) view;
                FadeInBitmapDisplayer.animate(imageView, 500);
            }
        }
    }
}
