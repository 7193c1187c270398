/*
 * Holds places as a list of UserPlaceOfResidence and shows each as a plain TextView row built in
 * code. setItems appends items and clearItems empties the list, and each then calls reload() from
 * the base class. getItem and getItemCount read that same list, so the rows follow its contents.
 * All rows share the one click listener, which finds its place through the tag set on the row at
 * bind time.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.melriria.game.R;
import org.melriria.game.data.model.UserPlaceOfResidence;
import org.melriria.game.views.MyRecyclerView;

/**
 * The places found for a place-of-residence search, one tappable line each; the row carries its
 * place as its tag.
 */
public class ResidenceAdapter extends BaseSliceAdapter {

    public final View.OnClickListener clickListener;
    public final ArrayList<UserPlaceOfResidence> places = new ArrayList<>();

    public ResidenceAdapter(MyRecyclerView recyclerView, View.OnClickListener clickListener) {
        super(recyclerView);
        this.clickListener = clickListener;
    }

    @Override
    public void setItems(ArrayList items, String query) {
        // This appends rather than replaces, so a new search needs clearItems first to drop older
        // results; query is unused here. Each item must be a UserPlaceOfResidence or the cast
        // throws.
        for (Object item : items) {
            places.add((UserPlaceOfResidence) item);
        }
        reload();
    }

    @Override
    public void clearItems() {
        places.clear();
        reload();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setId(R.id.tag_view);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The same 16 dp, converted to pixels, is used on all four sides.
        int padding = (int) UnitUtils.dipToPx(parent.getResources(), 16);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(clickListener);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserPlaceOfResidence place = places.get(position);
        ((TextView) holder.itemView).setText(place.display_name);
        // The tag is reset on every bind because recycled rows are rebound to other positions; the
        // shared click listener reads the place from it.
        holder.itemView.setTag(place);
    }
}
