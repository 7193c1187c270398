package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import org.melriria.game.data.model.CoachUser;

/**
 * Compares a new coach list with the old one: the same row is the same coach id and user, and it
 * is unchanged while its "my coach" flag is.
 */
public class CoachDiffCallback extends DiffUtil.Callback {

    private final List<CoachUser> newList;
    private final List<CoachUser> oldList;

    public CoachDiffCallback(List<CoachUser> newList, List<CoachUser> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        CoachUser a = oldList.get(oldPosition);
        CoachUser b = newList.get(newPosition);
        return a.id == b.id && a.user_id == b.user_id;
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return oldList.get(oldPosition).is_my_coach == newList.get(newPosition).is_my_coach;
    }
}
