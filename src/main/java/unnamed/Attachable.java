/*
 * Contract for objects that attach themselves to another Attachable parent.
 */
package unnamed;

public interface Attachable {
  void attach(Attachable parent);
}
