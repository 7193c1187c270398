/*
 * Base RecyclerView adapter tied to one MyRecyclerView. Subclasses supply item storage,
 * query-based setItems, clearing and lookup by position, and reload hands refreshing back to that
 * view.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.melriria.game.views.MyRecyclerView;

public abstract class BaseSliceAdapter extends RecyclerView.Adapter {
   public final MyRecyclerView recyclerView;

   public BaseSliceAdapter(MyRecyclerView recyclerView) {
      super();
      this.recyclerView = recyclerView;
   }

   public abstract void setItems(ArrayList items, String query);

   public abstract void clearItems();

   public abstract Object getItem(int position);

   /**
    * Delegates to refreshAdapterAsync on the view passed in at construction.
    */
   public final void reload() {
      this.recyclerView.refreshAdapterAsync();
   }
}
