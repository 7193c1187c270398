/*
 * Holds a MapController and a mutable HashMap of entries; clear() empties the map but keeps the
 * controller.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SessionRegistry {

  public final MapController mapController;

  public final Map entries;

  public SessionRegistry(MapController mapController) {
    this.mapController = mapController;
    this.entries = new HashMap();
  }

  public void clear() {
    this.entries.clear();
  }
}
