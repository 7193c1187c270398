/*
 * Builds a TextView banner from an ErrorInfo style, adds it to the given container or to the
 * activity's content view, and posts its removal on the main looper after the configured duration
 * (CroutonConfiguration.DEFAULT when the style has none). SHOWING holds each banner that show
 * added and hide has not yet removed, which is how dismissAll finds one activity's banners.
 * setActivity stores a weak reference that clearPending reads later.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A banner message over the top of a screen (or inside a given container), drawn in an ErrorInfo
 * style and taken away after the style's duration.
 */
public final class ErrorDialogResult {

    private static final List<ErrorDialogResult> SHOWING = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so a stored screen can still be collected; once it has been, clearPending does
     * nothing.
     */
    private static WeakReference<Activity> host = new WeakReference<>(null);

    private final Activity activity;
    private final CharSequence text;
    private final ErrorInfo style;
    private final ViewGroup container;
    private TextView view;

    private ErrorDialogResult(Activity activity, CharSequence text, ErrorInfo style, ViewGroup container) {
        this.activity = activity;
        this.text = text;
        this.style = style;
        this.container = container;
    }

    public static ErrorDialogResult makeText(Activity activity, CharSequence text, ErrorInfo style) {
        return new ErrorDialogResult(activity, text, style, null);
    }

    public static ErrorDialogResult makeText(Activity activity, CharSequence text, ErrorInfo style, ViewGroup container) {
        return new ErrorDialogResult(activity, text, style, container);
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    public void show() {
        // hide never resets view, so an instance is shown at most once; a show after hide returns
        // here.
        if (view != null || activity.isFinishing()) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText(text);
        banner.setGravity(style.gravity);
        banner.setTextColor(style.textColorValue);
        banner.setBackgroundColor(style.backgroundColorValue);
        int padding = (int) style.paddingInPixels;
        banner.setPadding(padding, padding, padding, padding);
        // A textSize of 0 or less keeps the TextView's default size; setTextSize reads the value
        // as sp.
        if (style.textSize > 0) {
            banner.setTextSize(style.textSize);
        }
        banner.setOnClickListener(v -> hide());
        ViewGroup parent = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        // With no container and no content view, nothing is added, nothing is recorded and no hide
        // is posted.
        if (parent == null) {
            return;
        }
        // In a FrameLayout the banner is pinned to the top by gravity; any other parent gets it as
        // its first child, so it sits before the other children.
        if (parent instanceof FrameLayout) {
            parent.addView(banner, new FrameLayout.LayoutParams(style.widthInPixels, style.heightInPixels, Gravity.TOP));
        } else {
            parent.addView(banner, 0, new ViewGroup.LayoutParams(style.widthInPixels, style.heightInPixels));
        }
        view = banner;
        SHOWING.add(this);
        CroutonConfiguration configuration = style.configuration != null ? style.configuration : CroutonConfiguration.DEFAULT;
        // This runs even when the user has already tapped the banner away; the second hide finds
        // no parent and removes nothing.
        MAIN.postDelayed(this::hide, configuration.durationMillis);
    }

    public void hide() {
        TextView banner = view;
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        SHOWING.remove(this);
    }

    /** Takes away every banner of the activity. */
    public static void dismissAll(Activity activity) {
        // Iterates a copy because hide removes from SHOWING while the loop runs; iterating SHOWING
        // itself would throw ConcurrentModificationException.
        for (Iterator<ErrorDialogResult> it = new ArrayList<>(SHOWING).iterator(); it.hasNext(); ) {
            ErrorDialogResult result = it.next();
            if (result.activity == activity) {
                result.hide();
            }
        }
    }

    /** The screen whose banners clearPending takes away. */
    public static void setActivity(Activity activity) {
        host = new WeakReference<>(activity);
    }

    public static void clearPending() {
        Activity activity = host.get();
        if (activity != null) {
            dismissAll(activity);
        }
    }
}
