/*
 * Narrows BaseQueue so that poll is declared to return Object.
 */
package unnamed;

public interface SimpleObjectQueue extends BaseQueue {
  @Override
  Object poll();
}
