/*
 * Reads the maxEmojiCount styled attribute for a view, defaulting to Integer.MAX_VALUE when the
 * attribute itself is missing from the resolved style.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import org.melriria.game.R;

public class EmojiEditTextConfig {
    public int maxEmojiCount;

    public EmojiEditTextConfig(View view, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // With a null attribute set, maxEmojiCount keeps its field default of zero, not MAX_VALUE.
        if (attributeSet != null) {
            Context context = view.getContext();
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.EmojiEditText, defStyleAttr, defStyleRes);
            this.maxEmojiCount = typedArray.getInteger(R.styleable.EmojiEditText_maxEmojiCount, Integer.MAX_VALUE);
            // Recycling must come after the read, since the TypedArray cannot be used afterwards.
            typedArray.recycle();
        }
    }

    public int getMaxEmojiCount() {
        return maxEmojiCount;
    }
}
