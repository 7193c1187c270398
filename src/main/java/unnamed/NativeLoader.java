package unnamed;

/**
 * Loads native libraries through a Loader.
 */
public final class NativeLoader {
    private NativeLoader() {
    }

    /** How libraries are named, found for the device's ABIs, and loaded. */
    public interface Loader {
        String mapLibraryName(String libraryName);

        String[] getSupportedAbis();

        void loadLibrary(String libraryName);

        String getLibraryBaseName(String mappedName);

        void loadPath(String libraryPath);
    }
}
