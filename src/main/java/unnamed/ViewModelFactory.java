/*
 * Creates a view-model handle for a screen from its class, encoding and extras.
 */
package unnamed;

public interface ViewModelFactory {
  public abstract ViewModelHandle create(String screenName, Class<?> viewModelClass, Encoding encoding, ViewModelExtras extras);
}
