/*
 * Lists the donation app packages and reports whether any of them is installed. checkForDonation
 * is static and needs only a Context, so other screens can call it without opening this one. The
 * screen shows the same array as its rows and opens the store page of the row that is tapped.
 */
package com.fa.donation;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Lists the donation apps; the app's paid themes need one of them installed. */
public class DonateActivity extends ListActivity {

    private static final String[] DONATION_PACKAGES = {"com.fa.donation.small", "com.fa.donation.standard",
            "com.fa.donation.medium", "com.fa.donation.large", "com.fa.donation.xl"};

    /**
     * A package counts as installed only if the package manager gives it a launch intent, so a
     * donation app without a launcher activity is not found. The method returns true on the first
     * match and false when none match.
     */
    public static boolean checkForDonation(Context context) {
        for (String packageName : DONATION_PACKAGES) {
            if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, DONATION_PACKAGES));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DONATION_PACKAGES[position])));
    }
}
