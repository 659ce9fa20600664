/*
 * Shows one web address in a full-screen WebView with JavaScript turned on. Subclasses choose the
 * address by overriding address(), which onCreate calls only after the view is in place.
 */
package com.fa.messenger.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = address();
        // A null address leaves the view blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** The address to show: the one handed as "websearch" when "type" is "websearch". */
    protected String address() {
        return "websearch".equals(getIntent().getStringExtra("type")) ? getIntent().getStringExtra("websearch") : null;
    }
}
