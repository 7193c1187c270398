/*
 * Builds map cluster marker icons: the constructor decodes each pin drawable once and styles a
 * bold, centered text paint. Convert picks a pin by cluster size, draws the member count on a copy
 * of it and wraps the result as the icon of the shared anchor options. A cluster whose markers all
 * share one location gets the first drawable and white text.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

import org.melriria.game.R;

public class ClusterIconProvider implements ListConverter
{
    public static final String TAG = AppUtils.getClassName(ClusterIconProvider.class);
    public static final int[] CLUSTER_ICONS = {
            R.drawable.smallcollection_map_pin,
            R.drawable.largecollection_map_pin,
            R.drawable.largecollection_map_pin,
            R.drawable.largercollectionmap_pin_extralarge,
            R.drawable.largercollectionmap_pin_extralarge,
            R.drawable.largercollectionmap_pin_extralarge
    };
    /**
     * These are upper bounds for CLUSTER_ICONS, matched by index. The final MAX_VALUE entry lets
     * sizes above 10000 still match at index 6, which convert clamps to the last icon.
     */
    public static final int[] CLUSTER_SIZE_LIMITS = {1, 10, 21, 100, 1000, 10000, Integer.MAX_VALUE};

    public Paint textPaint;
    public Rect textBounds;
    public Result anchorOptions;
    public Bitmap[] icons;

    public ClusterIconProvider(Resources resources) {
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textBounds = new Rect();
        this.anchorOptions = new Result().anchor(0.5f, 0.5f);
        this.icons = new Bitmap[CLUSTER_ICONS.length];
        for(int i = 0; i < CLUSTER_ICONS.length; i++)
            this.icons[i] = BitmapFactory.decodeResource(resources, CLUSTER_ICONS[i]);
        // Convert sets the color again on every call, so this initial value is replaced before any
        // drawing.
        this.textPaint.setColor(-12303292);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(resources.getDimension(R.dimen.title_small));
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public Result convert(List list) {
        try {
            Bitmap icon;
            // The loop stops at the first index whose limit exceeds the size: 1 marker gives index
            // 1, 10 gives 2, 50 gives 3, and 20000 gives 6, which is clamped to icon 5.
            for(int iconIndex = 0; true; ++iconIndex) {
                icon = this.icons[Math.min(iconIndex, this.icons.length - 1)];
                if(list.size() < CLUSTER_SIZE_LIMITS[iconIndex]) {
                    boolean sameLoc = true;
                    // Markers count as one location when their latitude+longitude sums are exactly
                    // equal. An empty list throws here, so convert returns null.
                    double cPt = ((MarkerHandle)list.get(0)).getPosition().latitude + ((MarkerHandle)list.get(0)).getPosition().longitude;
                    for (int i = 1; i < list.size() && sameLoc; ++ i)
                        sameLoc = cPt == (((MarkerHandle) list.get(i)).getPosition().latitude + ((MarkerHandle) list.get(i)).getPosition().longitude);
                    String text = String.valueOf(list.size());
                    if (sameLoc) {
                        textPaint.setColor(Color.WHITE);
                        icon = this.icons[0];
                    } else
                        textPaint.setColor(Color.parseColor("#f2ac09"));
                    // Copying leaves the shared decoded icons unmarked and gives a mutable bitmap
                    // that Canvas can draw on.
                    icon = icon.copy(Bitmap.Config.ARGB_8888, true);
                    this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
                    float textX = icon.getWidth() / 2.0f;
                    // This centers the text vertically, since top is negative above the baseline:
                    // with icon height 100 and bounds top -20, height 20, the baseline lands at 40
                    // + 20 = 60.
                    float textY = (icon.getHeight() - this.textBounds.height()) / 2.0f - this.textBounds.top;
                    new Canvas(icon).drawText(text, textX, textY, this.textPaint);
                    break;
                }
            }
            BitmapDescriptor descriptor;
            descriptor = BitmapDescriptorFactory.fromBitmap(icon);
            return this.anchorOptions.icon(descriptor);
        } catch(Exception e) {
            Logger4.error(TAG, "Handled - getClusterOptions:" + e, e);
        }
        return null;
    }
}
