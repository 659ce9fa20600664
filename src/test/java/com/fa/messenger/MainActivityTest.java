/*
 * Robolectric tests that start MainActivity through the app's launcher intent and check it through
 * shadows. They cover the fragment and page loaded first, tab navigation, pull-to-refresh,
 * scroll-driven hiding of the button and tabs, menu actions, link routing, and the donation check
 * on themes. Helpers fetch the friends WebView and the next started intent, and shown reads the
 * address that a BrowserActivity's WebView loaded. Tests change preferences in the same default
 * store the app reads, either before or after start depending on what they check.
 */
package com.fa.messenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fa.donation.DonateActivity;
import com.fa.messenger.activity.BrowserActivity;
import com.fa.messenger.activity.SearchActivity;
import com.fa.messenger.activity.TabNavigationActivity;
import com.fa.messenger.fragment.FriendsFragment;
import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the same default preferences store that PrefUtils and SettingsActivity use, so a
     * test can set values before starting the activity.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private MainActivity start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fa.messenger");
        // setup() drives the activity through create, start, resume and visible, so the fragment
        // and the options menu exist when it returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static WebView web(MainActivity main) {
        return main.findViewById(R.id.TabFriendsWebView);
    }

    private static Intent started(android.app.Activity activity) {
        // Each call removes the intent from the shadow's queue, so two calls in a row return the
        // first started activity and then the second.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String shown(BrowserActivity browser) {
        ViewGroup content = browser.findViewById(android.R.id.content);
        // BrowserActivity's content is only its WebView, so child 0 is that view.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void launcherShowsGroupsTabAndTabsOpenSections() {
        MainActivity main = start();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof FriendsFragment);
        assertEquals("https://m.facebook.com/groups/", shadowOf(web(main)).getLastLoadedUrl());
        assertTrue(main.tabsVisible());
        // Tabs are found by their tag, which is the same value onTabClick passes as the page
        // extra.
        main.findViewById(R.id.tabs).findViewWithTag("events").performClick();
        Intent next = started(main);
        assertEquals(TabNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("events", next.getStringExtra("page"));
    }

    @Test
    public void pullingDownAtTheTopReloadsWithProgressUntilThePageEnds() {
        MainActivity main = start();
        WebView web = web(main);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The refresh bar is added to the content view after the layout, so it is the last child.
        View bar = content.getChildAt(content.getChildCount() - 1);
        // While scrolled down by 300, even a long drag must not count, so no reload happens.
        web.scrollTo(0, 300);
        drag(web, 500);
        assertEquals(0, shadowOf(web).getReloadInvocations());
        web.scrollTo(0, 0);
        // At the top, 20 px falls short of the 80 dp pull distance, while 500 px clears it.
        drag(web, 20);
        assertEquals(0, shadowOf(web).getReloadInvocations());
        drag(web, 500);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Finishing the page load is what hides the bar again.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.facebook.com/groups/");
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static void drag(View view, float distance) {
        // The listener looks only at down and up, so these two events make a drag whose end lies
        // distance pixels below its start.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    @Test
    public void scrollingHidesAndShowsButtonAndTabsAndButtonOpensFriends() {
        MainActivity main = start();
        FriendsFragment fragment = (FriendsFragment) main.getFragmentManager().findFragmentById(R.id.container);
        FloatingActionButton fab = main.findViewById(R.id.fabbutton);
        // DOWN shows the button and tabs, UP hides them, and the second DOWN checks that they come
        // back.
        fragment.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertTrue(fab.isShown());
        assertTrue(main.tabsVisible());
        fragment.onUpOrCancelMotionEvent(ScrollState.UP);
        assertFalse(fab.isShown());
        assertFalse(main.tabsVisible());
        fragment.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertTrue(fab.isShown());
        assertTrue(main.tabsVisible());
        fab.performClick();
        // The button points the same WebView at the friends list instead of starting an activity.
        assertEquals("https://m.facebook.com/friends/center/friends/", shadowOf(web(main)).getLastLoadedUrl());
    }

    @Test
    public void menuRefreshesMessagesAndSearches() {
        MainActivity main = start();
        Menu menu = shadowOf(main).getOptionsMenu();
        // Back-to-top is hidden with the default preferences.
        assertFalse(menu.findItem(R.id.action_backtotop).isVisible());
        main.onMenuItemSelected(0, menu.findItem(R.id.action_refresh));
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());
        main.onMenuItemSelected(0, menu.findItem(R.id.action_messaging));
        // The messaging action opens the store page of a separate app.
        assertEquals("market://details?id=com.facebook.orca", started(main).getDataString());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("new friends", true);
        // The intent started by submitting the query builds SearchActivity, and the space reaches
        // the address encoded as %20.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(main)).setup().get();
        assertEquals("https://m.facebook.com/search/?query=new%20friends", shown(search));

        // commit() writes synchronously, so the values are in place before the menu is rebuilt.
        preferences.edit().putBoolean("hide_backtotop", false).putBoolean("show_messenger", false).commit();
        main.invalidateOptionsMenu();
        // The menu rebuild is posted to the main looper, which is run until idle before the menu
        // is read again.
        shadowOf(Looper.getMainLooper()).idle();
        menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_backtotop).isVisible());
        assertFalse(menu.findItem(R.id.action_messaging).isVisible());
    }

    @Test
    public void siteLinksStayOthersOpenInTheAppOrOutside() {
        MainActivity main = start();
        WebView web = web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A site address returns false and loads in place; any other address returns true and is
        // sent elsewhere.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.facebook.com/groups/1/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/news"));
        // newsinternally is unset here, so its default of true sends the link to BrowserActivity.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started(main)).setup().get();
        assertEquals("https://example.org/news", shown(browser));

        // The client reads the preference on every link, so the change takes effect without
        // recreating anything.
        preferences.edit().putBoolean("newsinternally", false).commit();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/news"));
        Intent outside = started(main);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/news", outside.getDataString());
    }

    @Test
    public void paidThemesWithoutADonationAreResetAndAskForOneFromTheStore() {
        // No donation app is installed, so starting the activity must turn both settings back to
        // true and start DonateActivity.
        preferences.edit().putBoolean("theme", false).putBoolean("themecustom", false).commit();
        MainActivity main = start();
        assertTrue(preferences.getBoolean("theme", false));
        assertTrue(preferences.getBoolean("themecustom", false));
        Intent donation = started(main);
        assertEquals(DonateActivity.class.getName(), donation.getComponent().getClassName());
        // A second DonateActivity intent is queued behind the first; this call takes it.
        assertEquals(DonateActivity.class.getName(), started(main).getComponent().getClassName());
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class, donation).setup().get();
        // Row 1 is com.fa.donation.standard, the second entry in the package list.
        shadowOf(donate.getListView()).performItemClick(1);
        assertEquals("market://details?id=com.fa.donation.standard", started(donate).getDataString());
    }

    @Test
    public void anInstalledDonationAppUnlocksTheDarkButton() throws Exception {
        // Registering a launcher filter gives the donation package a launch intent, which is
        // exactly what checkForDonation looks for.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName donation = new ComponentName("com.fa.donation.large", "com.fa.donation.large.Main");
        packages.addActivityIfNotPresent(donation);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(donation, filter);
        preferences.edit().putBoolean("theme", false).commit();
        FloatingActionButton fab = start().findViewById(R.id.fabbutton);
        // With a donation found, theme stays false and the button takes the dark colour.
        assertEquals(Color.parseColor("#303030"), fab.getColorNormal());
        assertFalse(preferences.getBoolean("theme", true));
    }
}
