/*
 * Shows the help screen, built the way the calculator screen is: shared layout, an action bar
 * titled "Help" with an up arrow, the ad bar hidden only in the PRO version, and a HelpFragment in
 * the layout container. The intent's extras become the fragment's arguments, so whoever starts
 * this activity chooses the page. Home in the action bar closes it.
 */
package com.raltavel.activities;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.raltavel.Globals;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.fragments.HelpFragment;

/**
 * Hosts HelpFragment; the "mode" extra picks the page it shows.
 */
public class HelpActivity extends SherlockFragmentActivity
{
    View ads;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Help");

        ads = findViewById(R.id.ad);

        // The ad bar follows the static Globals.version, not this activity's extras.
        if (Globals.version == Globals.VERSION.PRO)
        {
            ads.setVisibility(View.GONE);
        }
        else
        {
            ads.setVisibility(View.VISIBLE);
        }

        // add the fragment
        HelpFragment hF = new HelpFragment();
        // The extras are forwarded unchanged, so the fragment reads "mode" itself.
        hF.setArguments(getIntent().getExtras());
        Utils.replaceFragment(hF, R.id.layout, getSupportFragmentManager(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Finishing returns to the screen that opened help; super still runs afterward.
                finish();
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
