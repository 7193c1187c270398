/*
 * An image button that shows a sync icon on the theme's selectable background and, when tapped,
 * opens an information dialog with a single close button. The dialog is built in the nested
 * Companion, which both the tap handler and the static showDialog use, so the same dialog can be
 * opened without a button instance.
 */
package org.melriria.game.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;

import org.melriria.game.R;

import unnamed.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SyncRoundView extends AppCompatImageButton implements View.OnClickListener {

    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    public SyncRoundView(Context context) {
        this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
    }

    public SyncRoundView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker) null);
    }

    public SyncRoundView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setImageResource(R.drawable.ic_sync_24dp);
        // Reads the theme's selectableItemBackground so taps get the standard touch feedback;
        // getResourceId falls back to 0 when the theme lacks the attribute, and recycle returns
        // the TypedArray once the id is read.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        setBackgroundResource(obtainStyledAttributes.getResourceId(0, 0));
        obtainStyledAttributes.recycle();
        // The button is its own listener, so every tap goes to onClick below.
        setOnClickListener(this);
    }

    public SyncRoundView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces attributeSet with null and bit 4 replaces defStyleAttr with 0.
        // The one-argument constructor passes 6 and so defaults both, while the two-argument one
        // passes 4 and keeps its attributes.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public static final void showDialog(Context context) {
        companion.showDialog(context);
    }

    @Override
    public void onClick(View view) {
        Companion companion = SyncRoundView.companion;
        Context context = getContext();
        companion.showDialog(context);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void showDialog(Context context) {
            // The dialog theme is fixed here instead of coming from the context's theme; the close
            // button only dismisses the dialog through AppUtils.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setTitle(R.string.dialog_sync_round_title);
            builder.setMessage(R.string.dialog_sync_round_message);
            builder.setPositiveButton(R.string.close, (dialog, which) -> {
                AppUtils.dismissDialogInterface(dialog);
            });
            builder.show();
        }
    }
}
