/*
 * Keeps two int flag slots, slot 1 and slot 0, which can be set and cleared separately and read
 * together as a bitwise OR.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class DualFlagTracker {

    public int secondFlag;
    public int firstFlag;

    public void storeFlagAt(final View pendingFadeIn,
            final View pendingFadeOut,final int flag,final int index) {
        // Any index other than 1 writes the first slot, so storeFlag and clearFlag act on slot 0.
        if (index == 1) {
            this.secondFlag = flag;
        } else {
            this.firstFlag = flag;
        }
    }

    public void storeFlag(final View pendingFadeIn,final View pendingFadeOut,final int flag) {
        storeFlagAt(pendingFadeIn,pendingFadeOut,flag,0);
    }

    public int combinedFlags() {
        // Example: 0x2 in one slot and 0x4 in the other give 0x6.
        return this.firstFlag | this.secondFlag;
    }

    public void clearFlagAt(final View pendingView,final int index) {
        if (index == 1) {
            this.secondFlag = 0;
        } else {
            this.firstFlag = 0;
        }
    }

    public void clearFlag(final View pendingView) {
        clearFlagAt(pendingView,0);
    }

    public DualFlagTracker(final ViewGroup container) {

    }
}
