package unnamed;

import org.melriria.game.ui.remy.setup.pro.ProSetupStep;

/**
 * Fixes ClubSelectFragment's type parameters to ProSetupStep and PairingView and adds no
 * behaviour.
 */
public class SetupProAdapter extends ClubSelectFragment<ProSetupStep, PairingView> {
}
