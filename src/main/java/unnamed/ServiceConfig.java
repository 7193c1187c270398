/*
 * Immutable wrapper for one ServiceOptions value, built through Builder.
 */
package unnamed;

public final class ServiceConfig {
    /**
     * Built with no options, so DEFAULT's config is null.
     */
    public static final ServiceConfig DEFAULT = builder().build();

    public final ServiceOptions config;

    public ServiceConfig(ServiceOptions config) {
        this.config = config;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ServiceOptions getConfig() {
        return this.config;
    }

    public static final class Builder {
        /**
         * Starts null; build passes on whatever is set, null included, and each call makes a new
         * ServiceConfig.
         */
        public ServiceOptions config = null;

        public Builder setConfig(ServiceOptions config) {
            this.config = config;
            return this;
        }

        public ServiceConfig build() {
            return new ServiceConfig(this.config);
        }
    }
}
