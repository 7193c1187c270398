/*
 * Holds one telemetry event's payload, frames, code, message, details, start time and end time in
 * final fields that the getters return unchanged. The nested Builder gathers the same seven values
 * through chained setters, and build() passes them positionally to the constructor. Values never
 * set stay null, or 0 for the two times.
 */
package unnamed;

import java.util.List;

/**
 * Value implementation of TelemetryEvent, and its builder.
 */
final class TelemetryEventImpl extends TelemetryEvent {
    private final EventPayload payload;
    /**
     * The list reference is stored as handed in, so later changes to that list show through
     * getFrames.
     */
    private final List frames;
    private final Integer code;
    private final String message;
    private final EventDetails details;
    /**
     * Both times are taken as given through the builder's setStartTime and setEndTime, in
     * milliseconds.
     */
    private final long startTime;
    private final long endTime;

    TelemetryEventImpl(EventPayload payload, List frames, Integer code, String message, EventDetails details,
            long startTime, long endTime) {
        this.payload = payload;
        this.frames = frames;
        this.code = code;
        this.message = message;
        this.details = details;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public EventPayload getPayload() {
        return payload;
    }

    @Override
    public List getFrames() {
        return frames;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public EventDetails getDetails() {
        return details;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * Reusable: each build() makes a new event from the values set so far, and later setter calls
     * don't touch events already built.
     */
    static final class Builder extends TelemetryEvent.Builder {
        private EventPayload payload;
        private List frames;
        private Integer code;
        private String message;
        private EventDetails details;
        private long startTime;
        private long endTime;

        /**
         * Each setter returns this as the base builder type, so calls chain through
         * TelemetryEvent.Builder.
         */
        @Override
        public TelemetryEvent.Builder setFrames(List frames) {
            this.frames = frames;
            return this;
        }

        @Override
        public TelemetryEvent.Builder setPayload(EventPayload payload) {
            this.payload = payload;
            return this;
        }

        @Override
        public TelemetryEvent.Builder setCode(Integer code) {
            this.code = code;
            return this;
        }

        @Override
        public TelemetryEvent.Builder setDetails(EventDetails details) {
            this.details = details;
            return this;
        }

        @Override
        public TelemetryEvent.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public TelemetryEvent.Builder setStartTime(long startTimeMillis) {
            this.startTime = startTimeMillis;
            return this;
        }

        @Override
        public TelemetryEvent.Builder setEndTime(long endTimeMillis) {
            this.endTime = endTimeMillis;
            return this;
        }

        @Override
        public TelemetryEvent build() {
            // Arguments are positional and two share the long type, so swapping startTime and
            // endTime here would still compile.
            return new TelemetryEventImpl(payload, frames, code, message, details, startTime, endTime);
        }
    }
}
