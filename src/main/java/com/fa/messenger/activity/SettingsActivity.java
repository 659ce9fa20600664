/*
 * Shows the preferences defined in R.xml.settings. The framework stores their values in the
 * default shared preferences, which PrefUtils reads.
 */
package com.fa.messenger.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fa.messenger.R;

public class SettingsActivity extends PreferenceActivity {

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity, so the warning is silenced.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
