package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.cardview.widget.CardView;

/** Implements APIs for CardView. */
public interface CardDelegate {

    void initializeBackground(CardView cardView);

    void setBackgroundColor(CardView cardView, ColorStateList color);

    ColorStateList getBackgroundColor(CardView cardView);

    void setRadius(CardView cardView, float radius);

    float getRadius(CardView cardView);

    float getInnerRadius(CardView cardView);

    void setElevation(CardView cardView, float elevation);

    float getElevation(CardView cardView);

    void updatePadding(CardView cardView);

    void refreshBackground(CardView cardView);

    float getContentPadding(CardView cardView);

    float getMaxElevation(CardView cardView);

    void releaseResources();

    /**
     * Initialize the background and card view with values coming from xml.
     *
     * @param context      Context to get resources
     * @param backgroundColor The background color of the card
     * @param radius          The radius of the card
     * @param elevation       The elevation of the card
     * @param maxElevation    The max allowed elevation of the card
     */
    void initializeCard(CardView cardView, Context context, ColorStateList backgroundColor,
            float radius, float elevation, float maxElevation);

    /**
     * Set the max allowed elevation for the card.
     */
    void setMaxElevation(CardView cardView, float maxElevation);
}
