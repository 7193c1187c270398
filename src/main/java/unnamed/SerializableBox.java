/*
 * Serializable holder for one mutable value; toString yields "null" when it is empty.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableBox implements Serializable {

  public Object element;

  @Override
  public String toString() {
    return String.valueOf(element);
  }
}
