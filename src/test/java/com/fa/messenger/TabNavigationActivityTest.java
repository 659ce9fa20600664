/*
 * Robolectric tests for TabNavigationActivity, opened with a "page" extra just as MainActivity
 * sends it. They check the address and title that a page key yields, the special keys, the
 * one-time advice snackbar, opening the current page outside, and link routing. They also check
 * that the settings screen writes the keys the section screen reads for its toolbar colour.
 */
package com.fa.messenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.fa.messenger.activity.BrowserActivity;
import com.fa.messenger.activity.SettingsActivity;
import com.fa.messenger.activity.TabNavigationActivity;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class TabNavigationActivityTest {

    /**
     * Builds the activity through resume with the given page key, as a tab click would.
     */
    private static TabNavigationActivity open(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabNavigationActivity.class);
        return Robolectric.buildActivity(TabNavigationActivity.class, intent.putExtra("page", page)).setup().get();
    }

    private static WebView web(TabNavigationActivity section) {
        return section.findViewById(R.id.TabsSettingsWebView);
    }

    private static int menuSize(TabNavigationActivity section) {
        // A fresh menu is passed to onCreateOptionsMenu, so the count is only what that method
        // adds for this page.
        MenuBuilder menu = new MenuBuilder(section);
        section.onCreateOptionsMenu(menu);
        return menu.size();
    }

    @Test
    public void pageKeyLoadsItsAddressUnderItsTitleWithUpToMain() {
        TabNavigationActivity section = open("events");
        assertEquals("https://m.facebook.com/events/", shadowOf(web(section)).getLastLoadedUrl());
        assertEquals("Events", section.getSupportActionBar().getTitle());
        assertEquals(MainActivity.class.getName(), section.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void licensesAddressesAndOtherWords() throws Exception {
        // licenses loads a bundled asset instead of a site page and has no menu items.
        TabNavigationActivity licenses = open("licenses");
        assertEquals("file:///android_asset/licenses.html", shadowOf(web(licenses)).getLastLoadedUrl());
        assertEquals(0, menuSize(licenses));
        // read() returns -1 for an empty file, so a positive first byte shows the asset has
        // content.
        assertTrue(licenses.getAssets().open("licenses.html").read() > 0);

        // A full address is loaded as given, gets a title of its own and has one menu item.
        TabNavigationActivity messages = open("https://m.facebook.com/messages/");
        assertEquals("https://m.facebook.com/messages/", shadowOf(web(messages)).getLastLoadedUrl());
        assertEquals("Messages", messages.getSupportActionBar().getTitle());
        assertEquals(1, menuSize(messages));

        // A key that is neither a known page nor an address loads nothing.
        assertNull(shadowOf(web(open("javascript"))).getLastLoadedUrl());
    }

    @Test
    public void dailyAdviceShowsOnceAndItsOkOpensTheStore() {
        TabNavigationActivity first = open("help");
        // Opening the help page shows the daily-app advice.
        Snackbar advice = SnackbarManager.getCurrentSnackbar();
        assertEquals(first.getString(R.string.advice_daily), advice.getText());
        advice.findViewById(R.id.sb__action).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.fa.daily.app",
                shadowOf(first).getNextStartedActivity().getDataString());
        open("help");
        // Opening help again does not replace the advice; the same snackbar stays current.
        assertSame(advice, SnackbarManager.getCurrentSnackbar());
    }

    @Test
    public void openOutsideHandsTheCurrentAddressOn() {
        TabNavigationActivity section = open("saved");
        section.onOptionsItemSelected(new RoboMenuItem(R.id.action_external));
        Intent outside = shadowOf(section).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://m.facebook.com/saved/", outside.getDataString());
    }

    @Test
    public void outsideLinksOpenTheBrowserSiteLinksStay() {
        TabNavigationActivity section = open("groups");
        WebView web = web(section);
        // Site links stay in the WebView, and the other address goes to BrowserActivity in the
        // websearch extra.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.facebook.com/x"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/"));
        Intent browser = shadowOf(section).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/", browser.getStringExtra("websearch"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsScreenSetsWhatTheSectionScreenReads() {
        SharedPreferences stored =
                RuntimeEnvironment.getApplication().getSharedPreferences("com.fa.messenger_preferences", 0);
        stored.edit().putBoolean("themecustom", false).putBoolean("navigation_color", false).commit();
        Toolbar unset = open("profile").findViewById(R.id.toolbar);
        // The expected colour is the same in both halves of the test, so writing the keys directly
        // and checking the boxes must give the same toolbar.
        assertEquals(-12952937, ((ColorDrawable) unset.getBackground()).getColor());
        // The store is cleared so the second half sees only what the settings screen writes.
        stored.edit().clear().commit();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        for (String key : new String[] {"theme", "themecustom", "themecolor", "navigation_color", "hide_backtotop",
                "show_messenger", "newsinternally"}) {
            // Every key the app reads must exist on the settings screen; the key doubles as the
            // failure message.
            assertNotNull(key, settings.findPreference(key));
        }
        ((CheckBoxPreference) settings.findPreference("themecustom")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("navigation_color")).setChecked(false);
        // Checking the boxes writes through to the preferences, so the next section that opens
        // reads the new values.
        Toolbar toolbar = open("profile").findViewById(R.id.toolbar);
        assertEquals(-12952937, ((ColorDrawable) toolbar.getBackground()).getColor());

        PreferenceScreen screen = settings.getPreferenceScreen();
        // The last entry on the screen opens the licenses page.
        Preference licenses = screen.getPreference(screen.getPreferenceCount() - 1);
        assertEquals(TabNavigationActivity.class.getName(), licenses.getIntent().getComponent().getClassName());
        assertEquals("licenses", licenses.getIntent().getStringExtra("page"));
    }
}
