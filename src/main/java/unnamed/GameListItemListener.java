/*
 * Single-method callback that receives a GameListItem when an item is clicked.
 */
package unnamed;

import org.melriria.game.data.model.GameListItem;

public interface GameListItemListener {
    void onGameItemClick(GameListItem item);
}
