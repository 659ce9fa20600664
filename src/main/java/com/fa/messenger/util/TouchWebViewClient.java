/*
 * Decides where a link tapped in a WebView opens. Pages on the site load in place. Other addresses
 * go to BrowserActivity or to any app that can view the URL, depending on the "newsinternally"
 * preference, which defaults to true.
 */
package com.fa.messenger.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fa.messenger.activity.BrowserActivity;

public class TouchWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        // endsWith also matches subdomains such as m.facebook.com. A URL without a host falls
        // through to the outside handling.
        if (host != null && host.endsWith("facebook.com")) {
            return false;
        }
        if (PrefUtils.getBoolean("newsinternally", true)) {
            Intent webSearch = new Intent(view.getContext(), BrowserActivity.class);
            webSearch.putExtra("type", "websearch");
            webSearch.putExtra("websearch", url);
            view.getContext().startActivity(webSearch);
        } else {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // Returning true tells the WebView not to load the address itself.
        return true;
    }
}
