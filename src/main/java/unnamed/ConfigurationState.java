package unnamed;

import android.content.res.Configuration;

/**
 * 携带是否需要重建及配置参数的结果
 */
public final class ConfigurationState {

    /**
     *  是否需要重建
     */
    public final boolean recreateRequired;

    /**
     *  配置参数,可能为null
     */
    public final Configuration configuration;

    /**
     * 创建一个带配置参数的{@link ConfigurationState}
     * @param recreateRequired 是否需要重建
     * @param configuration 配置参数对象
     */
    public ConfigurationState(boolean recreateRequired, Configuration configuration) {
        // The configuration is stored as given. It may be null.
        this.recreateRequired = recreateRequired;
        this.configuration = configuration;
    }

    /**
     * 创建一个没有配置对象的{@link ConfigurationState}
     * @param recreateRequired 是否需要重建
     */
    public ConfigurationState(boolean recreateRequired) {
        this.recreateRequired = recreateRequired;
        // Always null here, so callers must check configuration before using it.
        this.configuration = null;
    }
}
