/*
 * Opens one page in a WebView, taking the page address and the screen title from the "url" and
 * "title" extras. Callers build the intent with newIntent, which sets both extras under the names
 * onCreate reads.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.melriria.game.R;

import unnamed.AppUtils;

/**
 * Shows one web page (terms, legal, support) under the given title.
 */
public class WebActivity extends DataDroidActivity {
    public static final String TAG = AppUtils.getClassName(WebActivity.class);

    /**
     * Pairs the url and title under the same keys that onCreate reads back.
     */
    public static Intent newIntent(Context context, String url, String title) {
        return new Intent(context, WebActivity.class).putExtra("url", url).putExtra("title", title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        // Links inside the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public String getScreenName() {
        return TAG;
    }
}
