/*
 * Supplies the tee-snapping flag for a Kotlin lazy by reading the boolean preference
 * "pref_playgolf_tee_snapping". When the preference is unset, it falls back to the app's resource
 * default.
 */
package unnamed;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;

public final class TeeSnappingSupplier extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function0<Boolean> {
    public static final TeeSnappingSupplier INSTANCE = new TeeSnappingSupplier();

    public TeeSnappingSupplier() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
        return Boolean.valueOf(MelriRiaApplication.getPreferences().getBoolean("pref_playgolf_tee_snapping", MelriRiaApplication.getInstance().getResources().getBoolean(R.bool.pref_play_golf_tee_snapping)));
    }
}
