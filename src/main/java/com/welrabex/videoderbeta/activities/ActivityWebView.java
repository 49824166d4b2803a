/*
 * Loads one page with JavaScript on, under an optional toolbar whose navigation button closes the
 * screen. The intent extras decide the title, whether the toolbar shows and whether later links
 * stay in this view.
 */
package com.welrabex.videoderbeta.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrabex.videoderbeta.R;

/**
 * Shows one page: "extra_url" is loaded, "extra_title" titles the toolbar, hideToolbarKey hides
 * it, and "should_handle_next_urls" false keeps links the page opens out of this view.
 */
public class ActivityWebView extends BaseActivity {

    public static final String hideToolbarKey = "extra_hide_toolbar";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        CharSequence title = getIntent().getCharSequenceExtra("extra_title");
        toolbar.setTitle(title);
        // The toolbar hides when asked or when no title is given; for example, a null extra_title
        // with hideToolbarKey false still gives GONE.
        toolbar.setVisibility(getIntent().getBooleanExtra(hideToolbarKey, false) || title == null ? View.GONE : View.VISIBLE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load inside this WebView; without one, the WebView hands
        // navigation to the system, which opens another app.
        if (getIntent().getBooleanExtra("should_handle_next_urls", true)) {
            webView.setWebViewClient(new WebViewClient());
        }
        String url = getIntent().getStringExtra("extra_url");
        // A missing URL leaves the view blank instead of failing.
        if (url != null) webView.loadUrl(url);
    }

    @Override
    public void onInsetsUpdated() {
    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }
}
