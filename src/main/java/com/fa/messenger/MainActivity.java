/*
 * Hosts the main screen: a container that receives a FriendsFragment, and a tab strip whose
 * visibility other code can query and toggle. A tab click opens another activity, chosen by the
 * tapped view's tag.
 */
package com.fa.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fa.messenger.activity.SettingsActivity;
import com.fa.messenger.activity.TabNavigationActivity;
import com.fa.messenger.fragment.FriendsFragment;

public class MainActivity extends AppCompatActivity {

    private View tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = findViewById(R.id.tabs);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, FriendsFragment.newInstance()).commit();
        }
    }

    public boolean tabsVisible() {
        return tabs.getVisibility() == View.VISIBLE;
    }

    public void showOrHideTabs() {
        tabs.setVisibility(tabsVisible() ? View.GONE : View.VISIBLE);
    }

    /**
     * A tab without a tag opens the settings. Any other tag, for example "events", is passed on as
     * the page key.
     */
    public void onTabClick(View tab) {
        String page = (String) tab.getTag();
        if (page == null) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            startActivity(new Intent(this, TabNavigationActivity.class).putExtra("page", page));
        }
    }
}
