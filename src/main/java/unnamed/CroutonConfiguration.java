package unnamed;

public class CroutonConfiguration {

    /**
     * This uses the same 3000 ms as the builder default, and leaves both animation ids at 0.
     */
    public static final CroutonConfiguration DEFAULT = new ConfigBuilder().setDurationMillis(3000).build();

    public final int durationMillis; // in milliseconds
    public final int inAnimationResId; // Resource id for animation resource file
    public final int outAnimationResId; // Resource id for animation resource file

    /**
     * Values are copied once. Changing the builder afterwards does not alter this configuration.
     */
    public CroutonConfiguration(ConfigBuilder builder) {
        this.durationMillis = builder.durationMillis;
        this.inAnimationResId = builder.inAnimationResId;
        this.outAnimationResId = builder.outAnimationResId;
    }

    @Override
    public String toString() {
        return "Configuration{" +
                "durationInMilliseconds=" + durationMillis +
                ", inAnimationResId=" + inAnimationResId +
                ", outAnimationResId=" + outAnimationResId +
                '}';
    }

    /**
     * Fields are public and can be set directly. Only the duration has a chained setter.
     */
    public static class ConfigBuilder {

        public int durationMillis = 3000; // in milliseconds
        public int inAnimationResId = 0;  // Resource id for animation resource file
        public int outAnimationResId = 0; // Resource id for animation resource file

        public CroutonConfiguration build() {
            return new CroutonConfiguration(this);
        }

        public ConfigBuilder setDurationMillis(int durationMillis) {
            this.durationMillis = durationMillis;
            return this;
        }
    }

}
