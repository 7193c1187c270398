/*
 * Switch setting whose title may wrap instead of being cut to one line: after the standard
 * binding, the title view allows up to three lines with single-line mode off.
 */
package org.melriria.game.views.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

@SuppressLint("NewApi")
public class MultilineTitleSwitchPreference extends SwitchPreference {

    public MultilineTitleSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultilineTitleSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Looks up the platform title id, so the bound layout must contain android.R.id.title or
        // the calls below throw.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setMaxLines(3);
        titleView.setSingleLine(false);
    }

}
