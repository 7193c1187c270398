/*
 * An abstract value type, built through its builder, that holds a push channel and the platform it
 * uses; builder() returns the generated AutoValue implementation, which supplies the abstract
 * getters and build().
 */
package unnamed;

public abstract class PushChannelConfig {

  public enum PushPlatform {
    UNKNOWN(0),
    ANDROID_FIREBASE(23);

    private final int value;

    PushPlatform(final int value) {
      this.value = value;
    }
  }

  public abstract PushChannel getChannel();

  public abstract PushPlatform getPlatform();

  public abstract static class Builder {

    public abstract Builder setChannel(final PushChannel channel);

    public abstract Builder setPlatform(final PushPlatform platform);

    public abstract PushChannelConfig build();
  }

  public static Builder builder() {
    return new AutoValue_PushChannelConfig.Builder();
  }
}
