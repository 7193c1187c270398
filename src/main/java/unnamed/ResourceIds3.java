package unnamed;

/**
 * Integer layout resource ids. The values are tied to the resource table packaged with the app, so
 * they must not be edited by hand.
 */
public abstract class ResourceIds3 {
    public static final int custom_dialog = 2131624053;
    public static final int input_method_extract_view;
    public static final int notification_action = 2131624212;
    public static final int notification_action_tombstone = 2131624213;
    public static final int notification_template_custom_big = 2131624221;
    public static final int notification_template_icon_group = 2131624222;
    public static final int notification_template_part_chronometer = 2131624226;
    public static final int notification_template_part_time = 2131624227;

    static {
        input_method_extract_view = 2131624137;
    }
}
