/*
 * Declares a map type that also implements MapMarker and adds findValue lookup.
 */
package unnamed;

import java.util.Map;

public interface ObjectMap extends Map, MapMarker {
  Object findValue(Object key);
}
