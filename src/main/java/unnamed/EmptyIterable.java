/*
 * Shared empty collection: iterating yields the empty iterator singleton, and getProvider returns
 * this same instance for any index.
 */
package unnamed;

import java.util.Iterator;

public final class EmptyIterable implements ItemIterable, ProviderList {
   public static final EmptyIterable INSTANCE = new EmptyIterable();

   @Override
   public EmptyIterable getProvider(int index) {
      return INSTANCE;
   }

   @Override
   public Iterator iterator() {
      return EmptyIterator.INSTANCE;
   }
}
