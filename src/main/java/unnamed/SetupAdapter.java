package unnamed;

import org.melriria.game.ui.remy.setup.kzn.SetupEntry;

/**
 * The KZN wizard's club list pages (ClubSelectFragment for SetupEntry and KZNPairingView); it adds nothing itself.
 */
public class SetupAdapter extends ClubSelectFragment<SetupEntry, KZNPairingView> {
}
