/*
 * Hosts a scroll-observing WebView opened on the groups page of the mobile site, with a floating
 * button that jumps to the friends list, pull-to-refresh, and an options menu offering refresh,
 * back-to-top, search and a messaging shortcut. onCreateView allows two theme preferences only
 * after a donation check; if the check fails, it resets the preference and opens the donation
 * screen. The WebView client drives the pull-to-refresh indicator on page start and finish. Scroll
 * gestures reported through the observable-scroll callbacks show or hide both the button and the
 * host activity's tabs, so the fragment must be attached to MainActivity.
 */
package com.fa.messenger.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fa.donation.DonateActivity;
import com.fa.messenger.MainActivity;
import com.fa.messenger.R;
import com.fa.messenger.activity.SearchActivity;
import com.fa.messenger.util.PrefUtils;
import com.fa.messenger.util.TouchWebViewClient;
import com.fa.messenger.view.PullToRefreshView;
import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

public class FriendsFragment extends Fragment implements View.OnClickListener, ObservableScrollViewCallbacks,
        PullToRefreshView.OnPullToRefreshListener {

    private FloatingActionButton mFab;
    private SharedPreferences preferences;
    private ObservableWebView myWebView;
    /**
     * Reassigned in onCreateView; the last instance there is the one the refresh listener and the
     * WebView client drive.
     */
    private PullToRefreshView.Attacher mAttacher;
    private PullToRefreshView mPullToRefreshView;

    /**
     * Takes no arguments and needs no bundle, since the start page is fixed.
     */
    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFab = rootView.findViewById(R.id.fabbutton);
        mFab.setOnClickListener(this);
        // The dark theme option is honored only when the donation check passes. Otherwise the
        // preference is set back to true with commit, which writes synchronously, and the donation
        // screen opens, so the next view creation skips this block.
        if (!preferences.getBoolean("theme", true)) {
            if (DonateActivity.checkForDonation(getActivity())) {
                mFab.setColorNormal(Color.parseColor("#303030"));
                mFab.setColorPressed(Color.parseColor("#1D1D1D"));
            } else {
                preferences.edit().putBoolean("theme", true).commit();
                startActivity(new Intent(getActivity(), DonateActivity.class));
            }
        }

        // Same gate for the custom color. On success the button takes the vibrant and dark vibrant
        // swatches of a solid bitmap in the stored color, with 0 as the fallback when a swatch is
        // missing. On failure the preference is reset with apply, which writes asynchronously.
        if (!preferences.getBoolean("themecustom", true)) {
            if (DonateActivity.checkForDonation(getActivity())) {
                String restoredText = PrefUtils.getString("themecolor", "-12952937");
                int color = Integer.parseInt(restoredText);
                Bitmap image = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
                image.eraseColor(color);
                Palette palette = Palette.generate(image);
                int vibrant = palette.getVibrantColor(0);
                int vibrantDark = palette.getDarkVibrantColor(0);
                mFab.setColorNormal(vibrant);
                mFab.setColorPressed(vibrantDark);
            } else {
                startActivity(new Intent(getActivity(), DonateActivity.class));
                preferences.edit().putBoolean("themecustom", true).apply();
            }
        }

        myWebView = rootView.findViewById(R.id.TabFriendsWebView);
        // Scroll gestures are reported back to this fragment, which uses them in
        // onUpOrCancelMotionEvent to drive the button and the tabs.
        myWebView.setScrollViewCallbacks(this);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        myWebView.loadUrl("https://m.facebook.com/groups/");
        myWebView.setWebChromeClient(new WebChromeClient());
        // SwipeWebViewClient is a field initialized when the fragment object is constructed, so it
        // already exists here.
        myWebView.setWebViewClient(SwipeWebViewClient);
        // A back press walks the WebView history first and reaches the activity only once that
        // history is exhausted.
        myWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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

        mAttacher = new PullToRefreshView.Attacher(getActivity());
        mAttacher.attach(myWebView, new PullToRefreshView.ViewHandler<WebView>() {
            @Override
            public boolean isScrolledToTop(WebView view) {
                return false;
            }
        });
        mAttacher = new PullToRefreshView.Attacher(myWebView);
        mAttacher.setOnPullToRefreshListener(this);

        // The button starts hidden and appears only after a DOWN gesture shows it.
        mFab.setVisibility(View.INVISIBLE);

        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * An UP gesture hides the button and the tabs, and a DOWN gesture shows both. showOrHideTabs
     * is called only when tabsVisible reports the opposite state, so repeated gestures do not flip
     * the tabs back. Other states change nothing. getActivity is cast to MainActivity, so any
     * other host throws ClassCastException.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (mFab != null) {
            if (scrollState == ScrollState.UP) {
                if (mFab.isShown()) {
                    mFab.hide(true);
                }
                if (((MainActivity) getActivity()).tabsVisible()) {
                    ((MainActivity) getActivity()).showOrHideTabs();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!mFab.isShown()) {
                    mFab.show(true);
                }
                if (!((MainActivity) getActivity()).tabsVisible()) {
                    ((MainActivity) getActivity()).showOrHideTabs();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items before inflating, so the menu holds only this fragment's entries.
        menu.clear();
        inflater.inflate(R.menu.fragment, menu);

        // Back-to-top is hidden unless "hide_backtotop" is false, and messaging is hidden when
        // "show_messenger" is false; both preferences default to true.
        if (preferences.getBoolean("hide_backtotop", true)) {
            menu.findItem(R.id.action_backtotop).setVisible(false);
        } else {
            menu.findItem(R.id.action_backtotop).setVisible(true);
        }

        if (!preferences.getBoolean("show_messenger", true)) {
            menu.findItem(R.id.action_messaging).setVisible(false);
        }

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent goToWeb = new Intent(getActivity(), SearchActivity.class);
                goToWeb.putExtra("query", query);
                startActivity(goToWeb);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Every case breaks to the superclass call, so handled items still return the
            // superclass's result rather than true.
            case R.id.action_refresh:
                myWebView.reload();
                break;
            case R.id.action_backtotop:
                myWebView.scrollTo(0, 0);
                break;
            case R.id.action_messaging:
                // Launches the messaging app when its package has a launch intent; otherwise sends
                // a market link for that package to the store handler.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setData(Uri.parse("market://details?id=com.facebook.orca"));
                    startActivity(intent1);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the floating button is registered here, and it loads the friends list in the same
        // WebView.
        switch (v.getId()) {
            case R.id.fabbutton:
                myWebView.loadUrl("https://m.facebook.com/friends/center/friends/");
                break;
        }
    }

    /**
     * The pull gesture reloads the current page, and the client below then shows and clears the
     * refreshing state.
     */
    @Override
    public void onRefresh() {
        myWebView.reload();
    }

    /**
     * Every page start, including reloads and navigation inside the WebView, marks the indicator
     * refreshing, and every finish completes it. These overrides do not call super, so
     * TouchWebViewClient's own start and finish handling, if any, is skipped.
     */
    private WebViewClient SwipeWebViewClient = new TouchWebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            mAttacher.setRefreshing();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mAttacher.setRefreshComplete();
        }
    };

    /**
     * Returns true when any of the listed donation packages has a launch intent, that is, when it
     * is installed and launchable.
     */
    public boolean checkForDonation() {
        Intent intentbasic = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.small");
        Intent intentstandard = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.standard");
        Intent intentmedium = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.medium");
        Intent intentlarge = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.large");
        Intent intentxl = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.xl");
        return (intentbasic != null || intentstandard != null || intentmedium != null || intentmedium != null || intentlarge != null || intentxl != null);
    }

}
