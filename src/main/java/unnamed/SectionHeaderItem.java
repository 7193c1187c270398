/*
 * Draws the bold title row of a MedallionModel list, reusing a recycled TextView when one is
 * offered.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A list's section title row (MedallionModel). */
public class SectionHeaderItem implements MedallionModel.Item {

    private final Context context;
    private final CharSequence title;

    public SectionHeaderItem(Context context, CharSequence title) {
        this.context = context;
        this.title = title;
    }

    @Override
    public int getType() {
        // The type is the ordinal of SECTION_HEADER, so reordering ItemType changes the value
        // returned here.
        return MedallionModel.ItemType.SECTION_HEADER.ordinal();
    }

    @Override
    public View getView(View convertView, ViewGroup parent, boolean expanded) {
        // A convertView of any other class is not reused; a new TextView is built instead.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp in pixels for this screen: at density 2.0 it is 24 px, and the bottom padding is
        // half of that, 12 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding / 2);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setText(title);
        return view;
    }
}
