/*
 * Defines a telemetry record that is read through abstract getters and built through an abstract
 * Builder whose concrete form comes from TelemetryEventImpl; the code is boxed as an Integer.
 */
package unnamed;

import java.util.List;

public abstract class TelemetryEvent {

    public abstract EventPayload getPayload();

    public abstract List getFrames();

    public abstract Integer getCode();

    public abstract String getMessage();

    public abstract EventDetails getDetails();

    public abstract long getStartTime();

    public abstract long getEndTime();

    public static Builder builder() {
        // Each call returns a fresh builder.
        return new TelemetryEventImpl.Builder();
    }

    /** Builder for {@link TelemetryEvent}. */
    public abstract static class Builder {
        public abstract Builder setFrames(List frames);

        public abstract Builder setPayload(EventPayload payload);

        /**
         * Boxes the int and delegates, so both setters end in setCode and return whatever it
         * returns.
         */
        public Builder setCodeValue(int value) {
            return setCode(value);
        }

        public abstract Builder setCode(Integer code);

        public abstract Builder setDetails(EventDetails details);

        /**
         * Uses the same delegation pattern for the message.
         */
        public Builder setMessageText(String text) {
            return setMessage(text);
        }

        public abstract Builder setMessage(String message);

        public abstract Builder setStartTime(long startTimeMillis);

        public abstract Builder setEndTime(long endTimeMillis);

        public abstract TelemetryEvent build();
    }
}
