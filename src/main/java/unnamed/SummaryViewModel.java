package unnamed;

/**
 * What a seek bar row shows: its header, its summary, and the position of the bar.
 */
public class SummaryViewModel {
    public final ObservableValue header = new ObservableValue();
    public final ObservableValue summary = new ObservableValue();
    public final PageIndex badge = new PageIndex();
}
