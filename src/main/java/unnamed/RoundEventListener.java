/*
 * Declares nine callbacks for stages of a game round. Entering and exiting carry the game state, a
 * CtType and the session. Win, lose, draw, pause, resume, cancel and finish carry the session, its
 * configuration and action data. Implementers must supply all nine.
 */
package unnamed;

public interface RoundEventListener {

    void onEnter(GameState gameState, CtType ctType, InstantiatorConfig.Session session);

    void onWin(InstantiatorConfig.Session session, InstantiatorConfig instantiatorConfig, ActionData actionData);

    void onLose(InstantiatorConfig.Session session, InstantiatorConfig instantiatorConfig, ActionData actionData);

    void onDraw(InstantiatorConfig.Session session, InstantiatorConfig instantiatorConfig, ActionData actionData);

    void onExit(GameState gameState, CtType ctType, InstantiatorConfig.Session session);

    void onPause(InstantiatorConfig.Session session, InstantiatorConfig instantiatorConfig, ActionData actionData);

    void onResume(InstantiatorConfig.Session session, InstantiatorConfig instantiatorConfig, ActionData actionData);

    void onCancel(InstantiatorConfig.Session session, InstantiatorConfig instantiatorConfig, ActionData actionData);

    void onFinish(InstantiatorConfig.Session session, InstantiatorConfig instantiatorConfig, ActionData actionData);
}
