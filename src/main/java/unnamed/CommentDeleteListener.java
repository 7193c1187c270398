/*
 * Callback for deleting an activity comment, given the comment, its author and a
 * DeleteLayout.OnDeleteListener passed with the request.
 */
package unnamed;

import org.melriria.game.data.model.ActivityComment;
import org.melriria.game.data.model.User;
import org.melriria.game.views.DeleteLayout;

public interface CommentDeleteListener {
    void onDelete(ActivityComment comment, User commentAuthor, DeleteLayout.OnDeleteListener deleteListener);
}
