package org.melriria.game.ui.remy.setup.pro;

import unnamed.ProChargeMedallionFragment;
import unnamed.ClubPairingGuideFragment;
import unnamed.MedallionConnectFragment;
import unnamed.SetupFragment;
import unnamed.SetupProAdapter;
import unnamed.TypeProvider;

/**
 * The screens of the Pro setup wizard. Each names its fragment class through getType and carries
 * the step indicator state that ProSetupActivity shows with it.
 */
public enum ProSetupStep implements TypeProvider {
    CHARGE_MEDALLION_AND_QR_CODE_REQUEST(IndicatorState.STANDARD_WITH_PROGRESS, ProChargeMedallionFragment.class),
    QRCODE_READ(IndicatorState.STANDARD_WITH_PROGRESS, ProChargeMedallionFragment.class),
    QRCODE_READ_SKIP_REQUEST(IndicatorState.STANDARD_WITH_PROGRESS, SetupFragment.class),
    CLUBS_LIST_SETUP(IndicatorState.STANDARD_WITH_PROGRESS, SetupProAdapter.class),
    CLUBS_PAIRING_GUIDE(IndicatorState.STANDARD_WITH_PROGRESS, ClubPairingGuideFragment.class),
    CLUBS_LIST_PAIR(IndicatorState.STANDARD, SetupProAdapter.class),
    MEDALLION_CONNECTING_GUIDE(IndicatorState.STANDARD_WITH_PROGRESS, MedallionConnectFragment.class);

    public final IndicatorState actionBarType;
    private final Class type;

    ProSetupStep(IndicatorState actionBarType, Class type) {
        this.actionBarType = actionBarType;
        this.type = type;
    }

    @Override
    public Class getType() {
        return type;
    }

    /** How the action bar and the step indicator show while a step is on screen. */
    public enum IndicatorState {
        NONE,
        STANDARD,
        STANDARD_WITH_PROGRESS,
        SMART
    }
}
