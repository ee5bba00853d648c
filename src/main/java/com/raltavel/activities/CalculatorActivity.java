/*
 * Shows the calculator screen: it loads the shared activity layout, sets an action bar titled
 * "Calculator" with an up arrow, shows the ad bar unless the global version is PRO, and places a
 * new CalculatorFragment in the layout's container. Tapping the action-bar home item closes the
 * activity.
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
import com.raltavel.fragments.CalculatorFragment;

/**
 * Hosts CalculatorFragment.
 */
public class CalculatorActivity extends SherlockFragmentActivity
{
    View ads;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Calculator");

        ads = findViewById(R.id.ad);

        // The choice rests on the static Globals.version, not on this activity's extras.
        if (Globals.version == Globals.VERSION.PRO)
        {
            ads.setVisibility(View.GONE);
        }
        else
        {
            ads.setVisibility(View.VISIBLE);
        }

        // add the fragment
        Utils.replaceFragment(new CalculatorFragment(), R.id.layout, getSupportFragmentManager(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Finishing returns to the screen that started this one; the call still goes on to
                // super afterward.
                finish();
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
