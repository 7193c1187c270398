package unnamed;

import org.melriria.game.data.model.TeamUser;

import java.util.List;

/**
 * Hears which Nassau bets the current user's team can press, and the team member who may call it.
 */
public interface WhoCanPressListener {
    void onWhoCanPress(List<String> pressTypes, TeamUser teamUser, boolean noPress);
}
