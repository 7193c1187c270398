package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.GameListItem;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.ui.MergeActivity;
import org.melriria.game.ui.MyGamesDetailsView;
import org.melriria.game.ui.PostTaggingActivity;
import org.melriria.game.views.PinnedSectionListView;

/**
 * The rows of a round list (title rows pinned over their rounds). A tap on a round goes to the
 * item listener when one is set, else opens the round: a signed one in its details, an unsigned
 * one for editing. An unsigned round's buttons edit or resume it, merge it with another round,
 * discard it or send it again.
 */
public class RoundAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter,
        View.OnClickListener, View.OnLongClickListener {
    private final Context context;
    private final List<GameListItem> items;
    private final String screenName;
    private GameListItemListener gameItemListener;

    public RoundAdapter(Context context, List<GameListItem> items, String screenName) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
        this.screenName = screenName;
    }

    public Context getContext() {
        return context;
    }

    public void setGameItemListener(GameListItemListener listener) {
        gameItemListener = listener;
    }

    /** The round in play on this phone, 0 when none (a round ended unsigned is no longer in play). */
    public long getOpenRoundId() {
        DatabaseManager db = DatabaseManager.getInstance();
        RoundMaster active = db.isGameOn() ? db.getActiveRound() : null;
        return active != null ? active.getRoundId() : 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GameListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).roundId;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type == 0 ? 0 : 1;
    }

    @Override
    public boolean isItemPinned(int position) {
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(this, convertView, parent);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.gamelistitem_tag_item);
        if (!(tag instanceof GameListItem)) {
            return;
        }
        GameListItem item = (GameListItem) tag;
        int id = v.getId();
        if (id == R.id.detailRL && gameItemListener != null) {
            gameItemListener.onGameItemClick(item);
        } else if (id == R.id.detailRL && item.isSigned) {
            context.startActivity(MyGamesDetailsView.createIntent(context, item.roundId, item.userId, item.firstName));
        } else if (id == R.id.detailRL || id == R.id.btnUnsignedGameReview) {
            context.startActivity(editIntent(item));
        } else if (id == R.id.btnUnsignedGameMerge) {
            context.startActivity(MergeActivity.createIntent(context, item.getRound()));
        } else if (id == R.id.btnUnsignedGameDiscard) {
            discard(item);
        } else if (id == R.id.btnSynch) {
            DatabaseManager.getInstance().saveNeedSyncAsync(item.roundId, true);
        }
    }

    /** A long press on an unsigned round shows its actions (review, merge, discard), hidden until then. */
    @Override
    public boolean onLongClick(View v) {
        v.findViewById(R.id.optionItemView).setVisibility(View.VISIBLE);
        return true;
    }

    private Intent editIntent(GameListItem item) {
        CustomRound round = item.getRound();
        Intent intent = new Intent(context, PostTaggingActivity.class);
        intent.putExtra("round_id", item.roundId);
        intent.putExtra("play_golf_id", round != null ? round.playGolfRoundId : -1L);
        intent.putExtra("user_id", item.userId);
        intent.putExtra("hole_no", 1);
        intent.putExtra("is_unsigned", !item.isSigned);
        return intent;
    }

    /** Drops an unsigned round: its stored master goes and its row leaves the list. */
    private void discard(GameListItem item) {
        RoundSessionManager session = DatabaseManager.forUser(item.userId);
        CustomRound round = item.getRound();
        if (round != null) {
            session.deleteRoundMaster(session.getRoundRepository(item.userId).getPlayGolfRound(round.playGolfRoundId));
        }
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public String toString() {
        return "RoundAdapter(" + screenName + ", " + items.size() + " rows)";
    }
}
