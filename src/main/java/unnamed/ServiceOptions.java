package unnamed;

/**
 * Options held by a ServiceConfig; it holds nothing of its own.
 */
public class ServiceOptions {
}
