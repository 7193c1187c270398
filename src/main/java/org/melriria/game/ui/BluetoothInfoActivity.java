/*
 * Shows a Bluetooth information screen whose support sentence contains a tappable span that opens
 * a support page. onCreate sets up the toolbar with an up arrow, wraps the string resource in a
 * Spannable and attaches a SupportLinkSpan to part of it. LinkMovementMethod on the TextView
 * passes taps on that span to its onClick. The up arrow is handled in onOptionsItemSelected as a
 * back press, and getScreenName reports the class name held in TAG.
 */
package org.melriria.game.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.melriria.game.R;

import unnamed.AppUtils;
import androidx.core.content.ContextCompat;
import unnamed.SupportUrlProvider;

public class BluetoothInfoActivity extends DataDroidActivity
{
    public final static String TAG =
            AppUtils.getClassName(BluetoothInfoActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar below reads the action bar installed here, so this call has to come
        // first.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setupToolbar();
        setToolbarTitleColor(toolbar);

        TextView rangeTitle = (TextView) findViewById(R.id.txt_bluetooth_info_support);
        String textRange = getString(R.string.bluetooth_info_support);
        Spannable sb = Spannable.Factory.getInstance().newSpannable(textRange);
        // The link runs from "Support" up to the first period of the text.
        sb.setSpan(new SupportLinkSpan(),
                textRange.indexOf("Support"), textRange.indexOf("."),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (rangeTitle != null)
        {
            rangeTitle.setText(sb);
            // Without this movement method the span is still drawn, but taps never reach
            // SupportLinkSpan.onClick.
            rangeTitle.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public String getScreenName()
    {
        return TAG;
    }

    /**
     * Inner rather than static so it can use the enclosing activity as the Context for the URL
     * lookup, startActivity and the color.
     */
    public class SupportLinkSpan extends ClickableSpan
    {

        @Override
        public void onClick(View view)
        {
            Uri supportUri = Uri.parse(SupportUrlProvider.INSTANCE.getSupportUrl(BluetoothInfoActivity.this));
            Intent webviewIntent = new Intent(Intent.ACTION_VIEW, supportUri);
            // ACTION_VIEW with the parsed URL lets whichever app handles that link open it.
            startActivity(webviewIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(BluetoothInfoActivity.this, R.color.red_highlight));
            // The text keeps the red highlight color but drops the underline that the super call
            // applies.
            ds.setUnderlineText(false);
        }
    }
}
