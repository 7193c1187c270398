/*
 * Implements NativeLoader.Loader with the platform's System loading calls and the ABI lists from
 * Build.
 */
package unnamed;

import android.os.Build;

public final class NativeLibraryLoader
  implements NativeLoader.Loader
{
  @Override
  public String mapLibraryName(String libraryName)
  {
    // A name already shaped "libX.so" comes back unchanged; a bare "foo" goes through
    // System.mapLibraryName, which gives "libfoo.so" on Android.
    if ((libraryName.startsWith("lib")) && (libraryName.endsWith(".so"))) {
      return libraryName;
    }
    return System.mapLibraryName(libraryName);
  }

  @Override
  public String[] getSupportedAbis()
  {
    // When SUPPORTED_ABIS is empty, falls back to CPU_ABI, plus CPU_ABI2 if TextChecks finds it
    // non-empty.
    String[] abis = Build.SUPPORTED_ABIS;
    if (abis.length > 0) {
      return abis;
    }
    String secondaryAbi = Build.CPU_ABI2;
    if (!TextChecks.isEmpty(secondaryAbi)) {
      return new String[] { Build.CPU_ABI, secondaryAbi };
    }
    return new String[] { Build.CPU_ABI };
  }

  @Override
  public void loadLibrary(String libraryName)
  {
    System.loadLibrary(libraryName);
  }

  /**
   * "libfoo.so" yields "foo"; a name shorter than six characters throws
   * StringIndexOutOfBoundsException.
   */
  @Override
  public String getLibraryBaseName(String mappedName)
  {
    // strips the "lib" prefix and the ".so" suffix
    return mappedName.substring("lib".length(), mappedName.length() - ".so".length());
  }

  @Override
  public void loadPath(String libraryPath)
  {
    System.load(libraryPath);
  }
}
