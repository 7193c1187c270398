/*
 * Holds a push channel and a push platform in final fields set once by the constructor. The nested
 * Builder stores each value in a setter that returns the builder itself, so calls can be chained
 * before build creates the value object from whatever was set.
 */
package unnamed;

/**
 * Value implementation of PushChannelConfig, and its builder.
 */
final class AutoValue_PushChannelConfig extends PushChannelConfig {
    private final PushChannel channel;
    private final PushPlatform platform;

    AutoValue_PushChannelConfig(PushChannel channel, PushPlatform platform) {
        this.channel = channel;
        this.platform = platform;
    }

    @Override
    public PushChannel getChannel() {
        return channel;
    }

    @Override
    public PushPlatform getPlatform() {
        return platform;
    }

    static final class Builder extends PushChannelConfig.Builder {
        private PushChannel channel;
        private PushPlatform platform;

        @Override
        public PushChannelConfig.Builder setChannel(PushChannel channel) {
            this.channel = channel;
            return this;
        }

        @Override
        public PushChannelConfig.Builder setPlatform(PushPlatform platform) {
            this.platform = platform;
            return this;
        }

        /**
         * Nothing is checked here, so a channel or platform that was never set is passed on as
         * null and comes back null from the getter.
         */
        @Override
        public PushChannelConfig build() {
            return new AutoValue_PushChannelConfig(channel, platform);
        }
    }
}
