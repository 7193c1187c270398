/*
 * Maps each MarkerType to a new builder on every call, so callers never share one. The static
 * create and the instance builder return the same thing.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Hands out an empty builder for each kind of round-map marker. */
public final class MarkerFactory {
    public static final MarkerFactory INSTANCE = new MarkerFactory();

    public enum MarkerType { USER, PIN, EDIT_PIN, EDIT_SHOT, SHOT, BIN, ON_OFF, ZOOM }

    private MarkerFactory() {
    }

    public static AbstractMarker.MarkerBuilder create(MarkerType type) {
        switch (type) {
            case USER: return new UserLocationMarker.Builder(null, false, 3, (DefaultConstructorMarker) null);
            case PIN: return new PinMarker.Builder();
            case EDIT_PIN: return new EditPinTouchMarker.Builder(null, null, null, null, null, 0, null);
            case EDIT_SHOT: return new ShotMarker.Builder(null, null, false, false, 0, 0, null, null, null, 0x1ff, (DefaultConstructorMarker) null);
            case SHOT: return new ShotLabelMarker.Builder();
            case BIN: return new DeleteMarker.Builder(null, null, 3, (DefaultConstructorMarker) null);
            case ON_OFF: return new OnOffGreenTouchMarker.Builder();
            // default covers ZOOM, the one type without its own case. A null type throws from the
            // switch before it gets here.
            default: return new ZoomMarker.Builder(null, null);
        }
    }

    /**
     * This is the instance form reached through INSTANCE; it returns exactly what create returns.
     */
    public final AbstractMarker.MarkerBuilder builder(MarkerType type) {
        return create(type);
    }
}
