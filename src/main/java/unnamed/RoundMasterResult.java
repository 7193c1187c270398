/*
 * Holds either a loaded RoundMaster or an error message. hasRoundMaster tells which one it is, and
 * the error message is null on success.
 */
package unnamed;

import org.melriria.game.data.model.RoundMaster;

public final class RoundMasterResult {

    public final RoundMaster roundMaster;

    public String errorMessage;

    public RoundMasterResult(RoundMaster roundMaster) {
        this.roundMaster = roundMaster;
    }

    public RoundMasterResult(String errorMessage) {
        this((RoundMaster) null);
        // The error form needs a non-null message.
        Preconditions4.checkNotNullParameter(errorMessage, "errorMessage");
        this.errorMessage = errorMessage;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final RoundMaster getRoundMaster() {
        return roundMaster;
    }

    public final boolean hasRoundMaster() {
        return roundMaster != null;
    }
}
