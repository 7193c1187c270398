/*
 * Declares an untyped queue contract: offer, poll, an emptiness check and clear.
 */
package unnamed;

public interface SimpleQueue {
  boolean offer(Object object);
  Object poll();
  boolean isEmpty();
  void clear();
}
