/*
 * Animates map markers between two positions over time. markerAnimations keys each MarkerItem to
 * its animation. animateStep moves each key to a point blended between the start and end LatLng by
 * the interpolated elapsed fraction, snaps finished markers to their end point and drops them. The
 * step then posts a message to handler, whose callback runs runAnimationStep and so the next step,
 * until the map is empty.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MarkerAnimator {
    public Map markerAnimations = new HashMap();
    /**
     * Built with the constructor that takes no Looper, so messages run on the looper of the thread
     * that creates the animator; each message triggers one more step.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message msg) {
            MarkerAnimator.runAnimationStep(MarkerAnimator.this);
            return true;
        }
    });

    public MarkerAnimator() {
    }

    public final void animateStep() {
        long now = SystemClock.uptimeMillis();
        Iterator iterator = this.markerAnimations.keySet().iterator();
        while (iterator.hasNext()) {
            MarkerItem marker = (MarkerItem) iterator.next();
            NullGuard.requireNull(this.markerAnimations.get(marker));
            long elapsed = now - AnimationData.getStartTime(null);
            if (elapsed <= 0) {
                marker.setPosition(AnimationData.getFromPosition(null));
            } else {
                if (elapsed >= AnimationData.getDuration(null)) {
                    marker.setPosition(AnimationData.getToPosition(null));
                    AnimationData.getListener(null);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the key set.
                    iterator.remove();
                } else {
                    // With elapsed 250 and duration 1000 the fraction is 0.25; if the interpolator
                    // returns 0.25, a latitude moving from 10 to 20 lands at 10 * 0.75 + 20 * 0.25
                    // = 12.5.
                    float delta = ((float) elapsed) / AnimationData.getDuration(null);
                    float interpolation = AnimationData.getInterpolator(null).getInterpolation(delta);
                    double remaining = 1.0F - interpolation;
                    double newLatitude = (AnimationData.getFromPosition(null).latitude * remaining) + (AnimationData.getToPosition(null).latitude * interpolation);
                    double newLongitude = (remaining * AnimationData.getFromPosition(null).longitude) + (interpolation * AnimationData.getToPosition(null).longitude);
                    marker.setPosition(new LatLng(newLatitude, newLongitude));
                }
            }
        }
        // Reposting only while entries remain keeps the loop going; once the map empties, no
        // message is sent and stepping stops.
        if (this.markerAnimations.size() > 0) {
            this.handler.sendEmptyMessage(0);
        }
    }

    public static void runAnimationStep(MarkerAnimator animator) {
        animator.animateStep();
    }

    public void stopAnimation(MarkerItem marker, MarkerHandle.Action.AnimationType type) {
        NullGuard.requireNull(this.markerAnimations.remove(marker));
    }

    public static abstract class AnimationData {
        public static Interpolator getInterpolator(AnimationData animationData) {
            throw null;
        }

        public static MarkerHandle.Action getListener(AnimationData animationData) {
            throw null;
        }

        public static long getStartTime(AnimationData animationData) {
            throw null;
        }

        public static LatLng getFromPosition(AnimationData animationData) {
            throw null;
        }

        public static LatLng getToPosition(AnimationData animationData) {
            throw null;
        }

        public static long getDuration(AnimationData animationData) {
            throw null;
        }
    }
}
