/*
 * Holds the banner styles and many show overloads that all end in ErrorDialogResult.makeText, with
 * or without a container, followed by show. Overloads that take a string resource look it up with
 * getString first. Those that take a plain Context or View choose the path by runtime type.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * The kinds of banner message (their ErrorInfo styles) and the calls that show one on a screen.
 * Where no activity is at hand the message goes to the log instead.
 */
public final class MessageType {

    public static final ErrorInfo ALERT = ErrorInfo.ALERT;
    public static final ErrorInfo CONFIRM = ErrorInfo.CONFIRM;
    public static final ErrorInfo INFO = ErrorInfo.INFO;
    /**
     * ERROR and SUCCESS are the same instances as ALERT and CONFIRM, so an identity check cannot
     * tell them apart.
     */
    public static final ErrorInfo ERROR = ErrorInfo.ALERT;
    public static final ErrorInfo SUCCESS = ErrorInfo.CONFIRM;
    /**
     * WARNING and DEFAULT are built here rather than taken from ErrorInfo; WARNING also sets black
     * text, while DEFAULT sets only a background.
     */
    public static final ErrorInfo WARNING = new ErrorInfo.Builder().setBackgroundColorValue(0xFFFFBB33).setTextColorValue(Color.BLACK).build();
    public static final ErrorInfo DEFAULT = new ErrorInfo.Builder().setBackgroundColorValue(0xFF424242).build();

    private static final String TAG = "MessageType";

    private MessageType() {
    }

    public static ErrorDialogResult create(Activity activity, CharSequence message, ErrorInfo type) {
        return ErrorDialogResult.makeText(activity, message, type);
    }

    public static ErrorDialogResult createInContainer(Activity activity, CharSequence message, ErrorInfo type, ViewGroup container) {
        return ErrorDialogResult.makeText(activity, message, type, container);
    }

    /**
     * Only an Activity can host the banner, so an application or service context gets a warning
     * log under TAG and nothing on screen.
     */
    public static void show(Context context, CharSequence message, ErrorInfo type) {
        if (context instanceof Activity) {
            create((Activity) context, message, type).show();
        } else {
            Logger4.warn(TAG, String.valueOf(message));
        }
    }

    public static void show(Context context, int messageRes, ErrorInfo type) {
        show(context, context.getString(messageRes), type);
    }

    public static void show(Activity activity, CharSequence message, ErrorInfo type, ViewGroup container) {
        createInContainer(activity, message, type, container).show();
    }

    public static void show(Activity activity, int messageRes, ErrorInfo type, ViewGroup container) {
        show(activity, activity.getString(messageRes), type, container);
    }

    /**
     * Activity is a Context, so this call resolves to show(Context, int, ErrorInfo), which looks
     * up the string and shows it on the activity.
     */
    public static void showMessage(Activity activity, int messageRes, ErrorInfo type) {
        show(activity, messageRes, type);
    }

    public static void showMessage(Activity activity, int messageRes, ErrorInfo type, ViewGroup container) {
        show(activity, messageRes, type, container);
    }

    /** Shows the message inside the given view, on the screen that holds it. */
    public static void showMessage(View messageView, CharSequence message, ErrorInfo type) {
        Context context = messageView.getContext();
        // Both checks must pass: a view from an Activity that is not a ViewGroup is shown without
        // a container, and a view from a non-Activity context is only logged.
        if (context instanceof Activity && messageView instanceof ViewGroup) {
            show((Activity) context, message, type, (ViewGroup) messageView);
        } else {
            show(context, message, type);
        }
    }

    public static void createMessage(Activity activity, CharSequence message, ErrorInfo type, View container) {
        if (container instanceof ViewGroup) {
            show(activity, message, type, (ViewGroup) container);
        } else {
            show(activity, message, type);
        }
    }

    public static void showErrorDialog(Activity activity, CharSequence message, ErrorInfo type) {
        show(activity, message, type);
    }

    public static void showErrorDialogInView(Activity activity, CharSequence message, ErrorInfo type, ViewGroup container) {
        show(activity, message, type, container);
    }
}
