/*
 * Feeds a RecyclerView with an optional header followed by comment rows, and removes comments
 * deleted through a DeleteLayout. The header is the entry at the given index of the response's
 * activities. When that entry is non-null it takes position 0 and every comment shifts down by
 * one, a rule shared by item count, view type, binding and removal. Commenter profiles come from
 * userMap, and rows whose author is absent stay unbound.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.melriria.game.async.DeleteCommentAsync;
import org.melriria.game.data.model.ActivityComment;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.views.DeleteLayout;

public class ActivityCommentAdapter extends RecyclerView.Adapter implements DeleteLayout.OnDeleteListener {
    public final ActivityContext context;
    public final ActivityFeed feed;
    public ResultSetInfo resultSetInfo;
    public final ActivityResponse response;
    public MyLongSparseArray userMap;
    public final ArrayList<ActivityComment> comments = new ArrayList();
    public View emptyView;
    public final Enums.CommentType commentType;
    public final int position;

    /**
     * The index is read before removal. With a header, deleting the second of three comments gives
     * index 1 and notifies position 2.
     */
    private void removeComment(ActivityComment comment) {
        int index = comments.indexOf(comment);
        comments.remove(comment);
        if (feed != null) {
            // The count is kept where the load task stores it: on the round for ROUND, on the feed otherwise.
            if (commentType == Enums.CommentType.ROUND) {
                feed.context.round.commentCount--;
            } else {
                feed.comment_count--;
            }
        }
        notifyItemRemoved(feed != null ? index + 1 : index);
    }

    public void addUser(User user) {
        if (userMap == null) {
            userMap = new MyLongSparseArray(1);
        }

        userMap.put(user.getId(), user);
    }

    /**
     * A null array is ignored. With no map yet, the given array itself becomes the map, so later
     * addUser calls write into that same object.
     */
    public void addUsers(MyLongSparseArray userArray) {
        if (userArray != null) {
            if (userMap == null) {
                userMap = userArray;
            } else {
                userMap.addAll(userArray);
            }
        }
    }

    /**
     * A null feed means no header is shown; position must be a valid index into
     * response.activities or the array read throws.
     */
    public ActivityCommentAdapter(final ActivityContext context, final ActivityResponse response, final int position, Enums.CommentType commentType)
    {
        this.context = context;
        this.response = response;
        this.position = position;
        this.commentType = commentType;
        feed = response.activities[position];
    }

    public void setComments(ArrayList<ActivityComment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * The layout's tag must hold the row's ActivityComment. Removal is handed to the task as a
     * callback, so the list changes only when the task invokes it.
     */
    @Override
    public void onDelete(final DeleteLayout layout) {
        final ActivityComment tag = (ActivityComment) layout.getTag();

        new DeleteCommentAsync(context, () -> removeComment(tag)).execute(new ActivityComment[]{tag});
    }

    /**
     * Empty-view visibility is refreshed on each count query, not when setEmptyView is called.
     */
    @Override
    public int getItemCount() {
        int size = comments.size();

        if (feed != null) {
            size++;
        }

        if (emptyView != null) {
            // The empty view shows only when there are no comments and no header.
            emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        }

        return size;
    }

    /**
     * onCreateViewHolder uses this value as an index into CommentViewType.values(), so feed types
     * must match those ordinals.
     */
    @Override
    public int getItemViewType(int position) {
        int ordinal;

        if (position == 0 && feed != null) {
            ordinal = feed.getFeedType();
        } else {
            ordinal = CommentViewType.TYPE_COMMENT.ordinal();
        }

        return ordinal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // ACTIVITY headers bind only once the feed author is in userMap; any other comment type
        // leaves the header unbound.
        if (position == 0 && feed != null) {
            if (commentType == Enums.CommentType.ROUND) {
                ((RoundHeaderHolder) holder).bind(response, this.position);

                return;
            } else if (commentType == Enums.CommentType.ACTIVITY && userMap != null) {
                User user = (User) userMap.get(feed.user_id);

                if (user != null) {
                    ((ActivityHeaderHolder) holder).bind(feed, user);
                }

                return;
            } else {
                return;
            }
        }

        // the header, if present, occupies position 0
        ActivityComment comment = getComment(feed != null ? position - 1 : position);

        User profile;

        // userMap must be filled before comment rows bind, as it is read here without a null
        // check.
        if (comment != null) {
            profile = (User) userMap.get(comment.user_id);
        } else {
            profile = null;
        }

        boolean isLoggedIn = false;

        // Only the comment's author or the activity's owner gets this adapter as delete listener;
        // everyone else gets null.
        if (comment != null && (comment.user_id == UserSession.getUserId() || comment.activity_user_id == UserSession.getUserId())) {
            isLoggedIn = true;
        }

        if (comment != null && profile != null) {
            ((CommentDeleteListener) holder).onDelete(comment, profile, isLoggedIn ? this : null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = CommentViewType.values()[type].createViewHolder(parent);

        // Every type but plain comments gets a 20 dp bottom margin converted to pixels; comment
        // rows keep their layout's own margin.
        if (type != CommentViewType.TYPE_COMMENT.ordinal()) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();

            if (layoutParams != null) {
                layoutParams.bottomMargin = (int) UnitUtils.dipToPx(parent.getResources(), 20.0f);
            }
        }

        return viewHolder;
    }

    public ActivityComment getComment(int position) {
        if (comments.size() > position) {
            return comments.get(position);
        } else {
            return null;
        }
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    public void setResultSetInfo(ResultSetInfo resultSetInfo) {
        this.resultSetInfo = resultSetInfo;
    }
}
