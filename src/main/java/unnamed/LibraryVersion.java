/*
 * Immutable pair of a library name and version, both required non-null. Equality holds against any
 * BaseLibraryVersion with equal name and version, so instances compare equal across
 * implementations.
 */
package unnamed;

public final class LibraryVersion extends BaseLibraryVersion {
  public final String libraryName;
  public final String version;

  public LibraryVersion(String libraryName, String version) {
    // Each null check runs before its field is assigned, so a constructed instance never holds
    // null.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "LibraryVersion{" + "libraryName=" + libraryName + ", version=" + version + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BaseLibraryVersion) {
      BaseLibraryVersion that = (BaseLibraryVersion) o;
      return this.libraryName.equals(that.getLibraryName())
          && this.version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes both fields: h = ((1 * 1000003) ^ nameHash) * 1000003 ^ versionHash, so swapping the
    // name and version generally gives a different hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }
}
