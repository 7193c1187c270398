package unnamed;

/**
 * The clock a SchedulerConfig works from; it declares nothing of its own.
 */
public interface ApiService {
}
