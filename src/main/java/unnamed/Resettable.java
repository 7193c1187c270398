/*
 * Contract for objects that report a count and can be reset.
 */
package unnamed;

public interface Resettable{
   int count();
   void reset();
}
