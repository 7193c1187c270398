/*
 * Holds integer IDs for string resources used by action bars, menus, search views, an image crop
 * screen, image pickers and notifications, so code can refer to them by name.
 */
package unnamed;

/**
 * Every field is a static final int with a literal value, so the Java compiler copies each value
 * into the code that uses it. A changed value reaches those callers only after they are
 * recompiled, and each value must match the resource table the app is built with.
 */
public abstract class AppStrings {
    /**
     * The abc_ fields form one unbroken run from 2132017156 to 2132017182, each one greater than
     * the one before.
     */
    public static final int abc_action_bar_home_description = 2132017156;
    public static final int abc_action_bar_up_description = 2132017157;
    public static final int abc_action_menu_overflow_description = 2132017158;
    public static final int abc_action_mode_done = 2132017159;
    public static final int abc_activity_chooser_view_see_all = 2132017160;
    public static final int abc_activitychooserview_choose_application = 2132017161;
    public static final int abc_capital_off = 2132017162;
    public static final int abc_capital_on = 2132017163;
    public static final int abc_menu_alt_shortcut_label = 2132017164;
    public static final int abc_menu_ctrl_shortcut_label = 2132017165;
    public static final int abc_menu_delete_shortcut_label = 2132017166;
    public static final int abc_menu_enter_shortcut_label = 2132017167;
    public static final int abc_menu_function_shortcut_label = 2132017168;
    public static final int abc_menu_meta_shortcut_label = 2132017169;
    public static final int abc_menu_shift_shortcut_label = 2132017170;
    public static final int abc_menu_space_shortcut_label = 2132017171;
    public static final int abc_menu_sym_shortcut_label = 2132017172;
    public static final int abc_prepend_shortcut_label = 2132017173;
    public static final int abc_search_hint = 2132017174;
    public static final int abc_searchview_description_clear = 2132017175;
    public static final int abc_searchview_description_query = 2132017176;
    public static final int abc_searchview_description_search = 2132017177;
    public static final int abc_searchview_description_submit = 2132017178;
    public static final int abc_searchview_description_voice = 2132017179;
    public static final int abc_shareactionprovider_share_with = 2132017180;
    public static final int abc_shareactionprovider_share_with_application = 2132017181;
    public static final int abc_toolbar_collapse_description = 2132017182;
    /**
     * The crop screen IDs form a separate run, from 2132017507 to 2132017509.
     */
    public static final int crop_image_activity_no_permissions = 2132017507;
    public static final int crop_image_activity_title = 2132017508;
    public static final int crop_image_menu_crop = 2132017509;
    /**
     * The flip and rotate IDs run from 2132017777 to 2132017781.
     */
    public static final int ic_flip_24 = 2132017777;
    public static final int ic_flip_24_horizontally = 2132017778;
    public static final int ic_flip_24_vertically = 2132017779;
    public static final int ic_rotate_left_24 = 2132017780;
    public static final int ic_rotate_right_24 = 2132017781;
    public static final int search_menu_title = 2132018342;
    /**
     * Fields are not in numeric order: search_menu_title above holds a larger value than the three
     * pick_image IDs that follow it.
     */
    public static final int pick_image_camera = 2132018141;
    public static final int pick_image_chooser_title = 2132018142;
    public static final int pick_image_gallery = 2132018143;
    public static final int status_bar_notification_info_overflow = 2132018385;
}
