package unnamed;

/**
 * What an AdLoader's service reports; it holds nothing of its own.
 */
public class ServiceDetails {
}
