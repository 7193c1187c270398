/*
 * Maps each page of the club setup flow to the fragment class that shows it; getType hands that
 * class out through TypeProvider.
 */
package unnamed;

/**
 * The pages of the club setup flow, each naming its fragment.
 */
public enum ScreenType implements TypeProvider {
    CLUB_TYPE_CHOICE_SCREEN(EquipmentTypeListFragment.class),
    CLUB_SUB_TYPE_CHOICE_SCREEN(ClubEquipmentFragment.class),
    MANUFACTURE_CHOICE_SCREEN(ClubBrandListFragment.class),
    MODEL_CHOICE_SCREEN(ModelListFragment.class),
    CUSTOM_MANUFACTURER_SCREEN(ManufacturerDialogFragment.class),
    /**
     * PROGRESS_SCREEN and CONFIRM_SCREEN share one fragment class, so only the constant, not the
     * class, tells them apart.
     */
    PROGRESS_SCREEN(ClubSetupStatusFragment.class),
    CONFIRM_SCREEN(ClubSetupStatusFragment.class);

    private final Class type;

    ScreenType(Class type) {
        this.type = type;
    }

    @Override
    public Class getType() {
        return type;
    }
}
