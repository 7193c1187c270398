package unnamed;

import org.melriria.game.ui.remy.setup.kzn.SetupEntry;

/**
 * Adapter from SetupEntry items to PairingView2 views; it adds nothing itself.
 */
public class SetupAdapter extends BaseAdapter2<SetupEntry, PairingView2> {
}
