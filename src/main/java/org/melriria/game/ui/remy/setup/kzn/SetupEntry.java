package org.melriria.game.ui.remy.setup.kzn;

import unnamed.ChargeMedallionFragment;
import unnamed.ClubPairingGuideFragment;
import unnamed.MedallionConnectStep;
import unnamed.SetupAdapter;
import unnamed.SetupFragment;
import unnamed.TypeProvider;

/**
 * The screens of the KZN setup wizard. Each names its fragment class through getType and carries
 * the step indicator mode that KZNSetupActivity shows with it.
 */
public enum SetupEntry implements TypeProvider {
    CHARGE_MEDALLION_AND_QR_CODE_REQUEST(IndicatorMode.STANDARD_WITH_PROGRESS, ChargeMedallionFragment.class),
    QRCODE_READ(IndicatorMode.STANDARD_WITH_PROGRESS, ChargeMedallionFragment.class),
    QRCODE_READ_SKIP_REQUEST(IndicatorMode.STANDARD_WITH_PROGRESS, SetupFragment.class),
    CLUBS_LIST_SETUP(IndicatorMode.STANDARD_WITH_PROGRESS, SetupAdapter.class),
    CLUBS_PAIRING_GUIDE(IndicatorMode.STANDARD_WITH_PROGRESS, ClubPairingGuideFragment.class),
    CLUBS_LIST_PAIR(IndicatorMode.STANDARD, SetupAdapter.class),
    MEDALLION_CONNECTING_GUIDE(IndicatorMode.STANDARD_WITH_PROGRESS, MedallionConnectStep.class);

    public final IndicatorMode actionBarType;
    private final Class type;

    SetupEntry(IndicatorMode actionBarType, Class type) {
        this.actionBarType = actionBarType;
        this.type = type;
    }

    @Override
    public Class getType() {
        return type;
    }

    /** How the action bar and the step indicator show while a step is on screen. */
    public enum IndicatorMode {
        NONE,
        STANDARD,
        STANDARD_WITH_PROGRESS,
        SMART
    }
}
