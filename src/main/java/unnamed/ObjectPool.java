/*
 * Fixed-capacity stack of reusable instances: accepts and fill push onto the top until the array
 * is full, and take pops the most recently added one.
 */
package unnamed;

public class ObjectPool implements ElementSource {
    public int size;
    public final Object[] items;

    public ObjectPool(int sizeMax) {
        if (sizeMax <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[sizeMax];
    }

    @Override
    public boolean accepts(Object instance) {
        if (this.size < this.items.length) {
            this.items[this.size] = instance;
            this.size++;
            return true;
        }
        return false;
    }

    @Override
    public Object take() {
        // An empty pool yields null rather than throwing.
        if (this.size <= 0) {
            return null;
        }
        this.size--;
        Object instance = this.items[this.size];
        // Clears the vacated slot so the pool stops holding the taken instance.
        this.items[this.size] = null;
        return instance;
    }

    @Override
    public void fill(Object[] instances, int amount) {
        // amount is clamped to the array length; instances beyond the free capacity are dropped
        // without notice.
        if (amount > instances.length) {
            amount = instances.length;
        }
        for (int i = 0; i < amount; i++) {
            Object instance = instances[i];
            if (this.size < this.items.length) {
                this.items[this.size] = instance;
                this.size++;
            } else {
                return;
            }
        }
    }
}
