/*
 * Holds the data for one pie chart slice: key, title, current, old and goal values. It also owns a
 * Path and a Region for callers to fill in. setKey derives the slice colour from the key, and
 * colorForKey reads isScore at that moment, so setIsScore must be called before setKey to affect
 * the colour.
 */
package org.melriria.game.data.model;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;

/**
 * Pie slice model
 *
 */
public class PieSlice {
    /**
     * Both are created once and never replaced; callers draw into them through the getters.
     */
    private final Path mPath = new Path();
    private final Region mRegion = new Region();
    
    private float mGoalValue;
    private int mKey;
    private float mOldValue;
    private String mTitle;

    private float mValue;
    /**
     * This colour applies until setKey is first called.
     */
    private int mColor = 0xFF33B5E5;

    /**
     * Defaults to score mode, where keys map to colours unshifted.
     */
    private boolean isScore = true;

    public void setKey(int key) {
        this.mKey = key;
        this.mColor = colorForKey(key);
    }

    private int colorForKey(int key) {
        // In non-score mode every key except 99 is lowered by two before the lookup; for example,
        // key 3 becomes 1 and gets rgb(255, 150, 0).
        if (!isScore) {
            // non-score keys are shifted by two
            if (key != 99) key = key - 2;
        }

        int color = 0x00000000;

        switch (key) {
            case 99:
                color = Color.GRAY;
                break;

            case 8:
                color = Color.rgb(41, 2, 0);
                break;
            case 7:
                color = Color.rgb(69, 3, 0);
                break;
            case 6:
                color = Color.rgb(97, 5, 0);
                break;
            case 5:
                color = Color.rgb(125, 6, 0);
                break;
            case 4:
                color = Color.rgb(154, 7, 0);
                break;
            case 3:
                color = Color.rgb(189, 9, 0);
                break;
            case 2:
                color = Color.rgb(255, 48, 0);
                break;
            case 1:
                color = Color.rgb(255, 150, 0);
                break;
            case 0:
                color = Color.rgb(255, 200, 77);
                break;

            case -1:
                color = Color.rgb(22, 178, 104);
                break;
            case -2:
                color = Color.rgb(21, 207, 119);
                break;
            case -3:
                color = Color.rgb(0, 174, 255);
                break;
            case -4:
                color = Color.rgb(28, 154, 228);
                break;

            default:
                // Keys above 8 reuse key 8's colour. Keys below -4 get a blue that falls slowly
                // with the key: -5 gives (int)(-1 * 0.255 + 227) = 226, and -100 gives (int)(-96 *
                // 0.255 + 227) = 202.
                if (key > 8)
                    color = Color.rgb(41, 2, 0);
                else if (key < -4)
                    color = Color.rgb(28, 154, (int) ((key + 4) * 0.255 + 0xe3));
                break;
        }

        return color;
    }

    public int getColor() {
        return mColor;
    }

    public float getGoalValue() {
        return mGoalValue;
    }

    public int getKey() {
        return mKey;
    }

    public float getOldValue() {
        return mOldValue;
    }

    public Path getPath() {
        return mPath;
    }

    public Region getRegion() {
        return mRegion;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getValue() {
        return mValue;
    }

    public void setGoalValue(float goalValue) {
        this.mGoalValue = goalValue;
    }

    public void setIsScore(boolean score) {
        isScore = score;
    }

    public void setOldValue(float oldValue) {
        this.mOldValue = oldValue;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setValue(float value) {
        this.mValue = value;
    }
}
