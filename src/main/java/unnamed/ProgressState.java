package unnamed;

/**
 * One step of a progress dialog: the percentage done, its label (such as "2 of 5") and an
 * optional message under it.
 */
public final class ProgressState {

    public final Integer progress;
    public final CharSequence label;
    public final CharSequence message;

    public ProgressState(Integer progress, CharSequence label, CharSequence message) {
        this.progress = progress;
        this.label = label;
        this.message = message;
    }

    @Override
    public String toString() {
        return label != null ? label.toString() : progress + "%";
    }
}
