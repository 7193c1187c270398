/*
 * Receives each Event passed to accept; having one method, it can be a lambda.
 */
package unnamed;

public interface Callback {
   void accept(Event e);
}
