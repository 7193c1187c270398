/*
 * Holds one int identifier, assigned at class initialisation, not inlined.
 */
package unnamed;

public abstract class CropMenuIds {
    public static final int crop_image_menu;

    static {
        crop_image_menu = 2131755014;
    }
}
