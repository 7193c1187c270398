/*
 * Wraps a KeyListener so that EmojiKeyHandler gets the first look at each key-down event; every
 * other callback, and any key-down it declines, goes straight to the wrapped listener.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

/**
 * Class allows to add our custom listener into KeyListener chain. Our listener might intercept
 * keyboard event before all other listeners.
 */
public final class KeyListenerWrapper implements KeyListener {

    /**
     * Must be non-null, because every method except a consumed key-down calls it.
     */
    public final KeyListener mDelegate;

    public KeyListenerWrapper(KeyListener delegate) {
        mDelegate = delegate;
    }

    @Override public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
        // Returning true here marks the event as consumed, so the delegate never sees that
        // key-down.
        if (EmojiKeyHandler.handleOnKeyDown(text, keyCode, event)) return true;
        return mDelegate.onKeyDown(view, text, keyCode, event);
    }

    @Override public void clearMetaKeyState(View view, Editable content, int states) {
        mDelegate.clearMetaKeyState(view, content, states);
    }

    @Override public int getInputType() {
        return mDelegate.getInputType();
    }

    @Override public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return mDelegate.onKeyOther(view, text, event);
    }

    @Override public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
        return mDelegate.onKeyUp(view, text, keyCode, event);
    }
}
