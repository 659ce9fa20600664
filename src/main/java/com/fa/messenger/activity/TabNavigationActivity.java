/*
 * Shows one web page inside a WebView under a toolbar, chosen by a "page" string passed in the
 * starting intent. Known keys map to fixed mobile-site pages or a bundled licenses asset, each
 * with a matching title; any other value is loaded directly only when its scheme is http or https.
 * onCreate also shows a one-time snackbar tip guarded by a preference flag, and can tint the
 * action bar and system bars from a stored theme color. The options menu depends on the page field
 * set during onCreate, and its external action hands the WebView's current URL to another app.
 */
package com.fa.messenger.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fa.messenger.R;
import com.fa.messenger.util.PrefUtils;
import com.fa.messenger.util.TouchWebViewClient;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class TabNavigationActivity extends AppCompatActivity {

    private WebView myWebView;
    /**
     * Key read from the intent extra in onCreate and read again by onCreateOptionsMenu, so it must
     * be set before the menu is created.
     */
    private String page;
    /**
     * Default shared preferences, used for the theme switches; the tip flag and the theme color
     * are read through PrefUtils instead.
     */
    private SharedPreferences preferences;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_browser);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The tip shows at most once: the flag defaults to true, so the first run shows it, and it
        // is cleared right after showing, so later launches skip this block whatever the user does
        // with the snackbar.
        if (PrefUtils.getBoolean("DAILY_ADVICE", true)) {
            SnackbarManager.show(
                    Snackbar.with(getApplicationContext())
                            .type(SnackbarType.MULTI_LINE)
                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                            .color(getResources().getColor(R.color.headsupmain))
                            .actionColor(Color.WHITE)
                            .text(getString(R.string.advice_daily))
                            .actionLabel("OK")
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // Tapping OK opens this store listing through an ACTION_VIEW
                                    // intent, and the system picks the app that handles it.
                                    String url = "https://play.google.com/store/apps/details?id=com.fa.daily.app";
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            }), this);
            PrefUtils.putBoolean("DAILY_ADVICE", false);
        }

        myWebView = findViewById(R.id.TabsSettingsWebView);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is on for the site's pages while file access stays off; the licenses page
        // still loads, because android_asset URLs are not affected by this setting.
        webSettings.setAllowFileAccess(false);

        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setWebChromeClient(new WebChromeClient());
        // This call replaces the plain WebViewClient set two lines up, so TouchWebViewClient is
        // the client that handles page loads.
        myWebView.setWebViewClient(new TouchWebViewClient());
        myWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is acted on, so one press steps back once; with no history the
                // listener returns false and the back key falls through to the activity, which
                // closes it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        // The extra must be a non-null String, because equals is called on it directly. Each known
        // key pairs a URL with a title resource; for example "events" loads the events page and
        // sets the events title.
        page = (String) getIntent().getSerializableExtra("page");
        if (page.equals("profile")) {
            myWebView.loadUrl("https://m.facebook.com/profile.php");
            getSupportActionBar().setTitle(R.string.tabs_people);
        } else if (page.equals("events")) {
            myWebView.loadUrl("https://m.facebook.com/events/");
            getSupportActionBar().setTitle(R.string.tabs_events);
        } else if (page.equals("trending")) {
            myWebView.loadUrl("https://m.facebook.com/search/trending-news/?ref=bookmark&app_id=YOUR_APP_ID");
            getSupportActionBar().setTitle(R.string.tabs_trending);
        } else if (page.equals("pages")) {
            myWebView.loadUrl("https://m.facebook.com/pages/launchpoint/?from=pages_nav_discover&ref=bookmarks");
            getSupportActionBar().setTitle(R.string.tabs_pages);
        } else if (page.equals("groups")) {
            myWebView.loadUrl("https://m.facebook.com/groups/");
            getSupportActionBar().setTitle(R.string.tabs_groups);
        } else if (page.equals("photos")) {
            myWebView.loadUrl("https://m.facebook.com/photos/");
            getSupportActionBar().setTitle(R.string.tabs_pictures);
        } else if (page.equals("onthisday")) {
            myWebView.loadUrl("https://m.facebook.com/onthisday/");
            getSupportActionBar().setTitle(R.string.tabs_onthisday);
        } else if (page.equals("saved")) {
            myWebView.loadUrl("https://m.facebook.com/saved/");
            getSupportActionBar().setTitle(R.string.tabs_saved);
        } else if (page.equals("help")) {
            myWebView.loadUrl("https://m.facebook.com/help/");
            getSupportActionBar().setTitle(R.string.tabs_help);
        } else if (page.equals("newssettings")) {
            myWebView.loadUrl("https://m.facebook.com/feed_preferences/home/");
            getSupportActionBar().setTitle(R.string.tabs_newssettings);
        } else if (page.equals("settings")) {
            myWebView.loadUrl("https://m.facebook.com/settings/");
            getSupportActionBar().setTitle(R.string.tabs_settings);
        } else if (page.equals("notifications")) {
            myWebView.loadUrl("https://m.facebook.com/settings/sms/");
            getSupportActionBar().setTitle(R.string.tabs_notifications);
        } else if (page.equals("licenses")) {
            myWebView.loadUrl("file:///android_asset/licenses.html");
            getSupportActionBar().setTitle(R.string.settings_about_licenses_title);
        } else {
            if (isWebUrl(page)) {
                myWebView.loadUrl(page);
            }
            getSupportActionBar().setTitle(R.string.tabs_messages);
        }

        // Runs when "themecustom" is false, its default being true. The stored color is a decimal
        // string of a packed ARGB int, and parseInt throws NumberFormatException on anything else.
        // The action bar uses the color itself, while Palette derives a dark vibrant shade from a
        // solid bitmap of that color for the status bar. If no such swatch is found, the fallback
        // 0, fully transparent, becomes the tint.
        if (!preferences.getBoolean("themecustom", true)) {
            String restoredText = PrefUtils.getString("themecolor", "-12952937");
            int color = Integer.parseInt(restoredText);
            Bitmap image = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
            image.eraseColor(color);
            Palette palette = Palette.generate(image);
            int vibrantDark = palette.getDarkVibrantColor(0);

            ColorDrawable colorCustom = new ColorDrawable(color);
            getSupportActionBar().setBackgroundDrawable(colorCustom);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(vibrantDark);
        }

        // Independent of the block above: when "navigation_color" is false, on KitKat and later
        // the same derivation tints both the status and navigation bars, so with both options
        // active the status bar tint is set twice to the same color.
        if (!preferences.getBoolean("navigation_color", true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String restoredText = PrefUtils.getString("themecolor", "-12952937");
                int color = Integer.parseInt(restoredText);
                Bitmap image = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
                image.eraseColor(color);
                Palette palette = Palette.generate(image);
                int vibrantDark = palette.getDarkVibrantColor(0);

                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setTintColor(vibrantDark);
            }
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The licenses page gets no menu, so the external-browser action is never offered for the
        // local asset; returning true still displays the empty menu.
        if (!page.equals("licenses")) {
            getMenuInflater().inflate(R.menu.browser, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_external:
                // Hands off the page currently shown, not the one first loaded, since getUrl
                // follows navigation inside the WebView.
                String url = myWebView.getUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
