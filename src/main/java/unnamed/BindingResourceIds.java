/*
 * Holds one int constant, dataBinding, assigned once in the static initializer.
 */
package unnamed;

public abstract class BindingResourceIds {
  public static final int dataBinding;

  static  {
    dataBinding = 2131427760;
  }
}
