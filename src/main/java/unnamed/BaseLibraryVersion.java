package unnamed;

/**
 * A library's name and version.
 */
public abstract class BaseLibraryVersion {
    public abstract String getLibraryName();

    public abstract String getVersion();
}
