package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.melriria.game.R;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.views.DeleteLayout;

/**
 * The kinds of feed row, each with its layout and holder. A row's view type is the kind's
 * ordinal. Activity types: 1 a round played (with achievements or challenge results as child
 * activities, types 101 to 110 and 206), 2 a follow, 3 a comment in a challenge, 200 to 205 a
 * challenge event.
 */
public enum CommentViewType {
    TYPE_1_A(R.layout.view_feed_round),
    TYPE_1_B(R.layout.view_feed_round_achievements),
    TYPE_CHALLENGE(R.layout.view_feed_challenge),
    TYPE_CHALLENGE_COMMENT(R.layout.view_feed_activity),
    TYPE_FOLLOWS(R.layout.view_feed_round),
    TYPE_COMMENT(R.layout.view_feed_comment),
    TYPE_UNKNOWN(R.layout.view_feed_unknown);

    public static final int ROUND = 1;
    public static final int FOLLOW = 2;
    public static final int CHALLENGE_COMMENT = 3;

    public final int layoutId;

    CommentViewType(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The kind of row for an activity of the given type and child activities. */
    public static CommentViewType forFeed(int type, ActivityFeed[] activities) {
        if (type == ROUND) {
            return activities != null && activities.length > 0 ? TYPE_1_B : TYPE_1_A;
        } else if (type == FOLLOW) {
            return TYPE_FOLLOWS;
        } else if (type == CHALLENGE_COMMENT) {
            return TYPE_CHALLENGE_COMMENT;
        } else if (type >= 200 && type <= 205) {
            return TYPE_CHALLENGE;
        }
        return TYPE_UNKNOWN;
    }

    public static CommentViewType fromValue(int ordinal) {
        CommentViewType[] types = values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : TYPE_UNKNOWN;
    }

    /** A comment's row is a DeleteLayout holding the comment, so that it can slide aside. */
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (this == TYPE_COMMENT) {
            DeleteLayout row = new DeleteLayout(parent.getContext());
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setContentView(view);
            view = row;
        }
        switch (this) {
            case TYPE_1_B:
                return new AchievementFeedHolder(view);
            case TYPE_CHALLENGE:
                return new ChallengeFeedViewHolder(view);
            case TYPE_CHALLENGE_COMMENT:
                return new ChallengeCommentViewHolder(view);
            case TYPE_COMMENT:
                return new CommentViewHolder(view);
            case TYPE_UNKNOWN:
                return new ActivityFeedViewHolder(view);
            default:
                return new FeedViewHolder(view);
        }
    }
}
