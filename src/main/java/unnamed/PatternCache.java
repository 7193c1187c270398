package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Thread-safe LRU cache for {@link Pattern} compiling
 */
public class PatternCache {

  public LruCache cache;

  public PatternCache(int maxSize) {
    cache = new LruCache(maxSize);
  }

  /**
   * Retrieve a reference to a compiled {@link Pattern}
   *
   * @param pattern regex pattern string
   * @return compiled pattern
   */
  public Pattern getPattern(String pattern) {
    // get and put are each synchronized but not as one step. Two threads may compile the same
    // pattern; the later put wins, and either Pattern works.
    Pattern compiled = (Pattern) cache.get(pattern);
    if (compiled == null) {
      compiled = Pattern.compile(pattern);
      cache.put(pattern, compiled);
    }
    return compiled;
  }

  /**
   * Cache of Patterns for regex pattern string -> Pattern
   */
  public static class LruCache {

    public int maxSize;
    public LinkedHashMap map;

    public LruCache(int maxSize) {
      this.maxSize = maxSize;

      // Capacity maxSize*4/3+1 holds maxSize entries under load factor 0.75 without a resize, e.g.
      // 100 gives 134. Access order lets get refresh recency.
      map = new LinkedHashMap(maxSize * 4 / 3 + 1, 0.75F /* Default load factor */, true /* LRU mode */) {
        @Override
        public boolean removeEldestEntry(Map.Entry entry) {
          // A put that passes maxSize evicts the least recently used entry. maxSize 0 keeps
          // nothing.
          return size() > LruCache.this.maxSize;
        }
      };
    }

    public synchronized Object get(Object key) {
      return map.get(key);
    }

    public synchronized void put(Object key, Object value) {
      map.put(key, value);
    }
  }
}
