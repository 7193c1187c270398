/*
 * Aliases the R.dimen ids used to draw a cluster marker: circle blur, circle shadow blur and x/y
 * offsets, text padding and size, and text shadow blur and x/y offsets. The values are resource
 * ids, so they must be resolved through Resources before being used as sizes.
 */
package unnamed;

import org.melriria.game.R;

public abstract class ClusterResourceIds {
    public static final int ame_default_cluster_circle_blur_radius = R.dimen.ame_default_cluster_circle_blur_radius;
    public static final int ame_default_cluster_circle_shadow_blur_radius = R.dimen.ame_default_cluster_circle_shadow_blur_radius;
    public static final int ame_default_cluster_circle_shadow_offset_x = R.dimen.ame_default_cluster_circle_shadow_offset_x;
    public static final int ame_default_cluster_circle_shadow_offset_y = R.dimen.ame_default_cluster_circle_shadow_offset_y;
    public static final int ame_default_cluster_text_padding = R.dimen.ame_default_cluster_text_padding;
    public static final int ame_default_cluster_text_shadow_blur_radius = R.dimen.ame_default_cluster_text_shadow_blur_radius;
    public static final int ame_default_cluster_text_shadow_offset_x = R.dimen.ame_default_cluster_text_shadow_offset_x;
    public static final int ame_default_cluster_text_shadow_offset_y = R.dimen.ame_default_cluster_text_shadow_offset_y;
    public static final int ame_default_cluster_text_size = R.dimen.ame_default_cluster_text_size;
}
