/*
 * Builds the search address by percent-encoding the query, so "new friends" becomes
 * query=new%20friends.
 */
package com.fa.messenger.activity;

import android.net.Uri;

/** Shows the site's search results for the extra "query". */
public class SearchActivity extends BrowserActivity {

    @Override
    protected String address() {
        return "https://m.facebook.com/search/?query=" + Uri.encode(getIntent().getStringExtra("query"));
    }
}
