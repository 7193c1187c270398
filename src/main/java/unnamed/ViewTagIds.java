/*
 * Holds two constant int ids, assigned once in the static initializer and readable anywhere as
 * public finals.
 */
package unnamed;

public abstract class ViewTagIds {
    public static final int is_pooling_container_tag;
    public static final int pooling_container_listener_holder_tag;

    static {
        is_pooling_container_tag = 2131428076;
        pooling_container_listener_holder_tag = 2131428376;
    }
}
