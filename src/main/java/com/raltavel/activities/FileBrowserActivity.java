/*
 * Hosts a FileBrowserFragment under an action bar whose title names the mode. The "mode" extra
 * chooses the title. The whole extras bundle is handed to the fragment as its arguments, so the
 * fragment sees the same mode the caller set. The ad view is hidden in the PRO version and shown
 * in every other version.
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
import com.raltavel.fragments.FileBrowserFragment;
import com.raltavel.fragments.FileBrowserFragment.FileBrowserMode;

public class FileBrowserActivity extends SherlockFragmentActivity
{
    /**
     * The ad banner from the shared activity layout; it can only be found after setContentView has
     * inflated that layout.
     */
    View ads;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout);

        FileBrowserMode mode = (FileBrowserMode) getIntent().getSerializableExtra("mode");

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // Only RESTORE_DATABASE gets the restore title; any other mode value, or null when the
        // extra is absent, gets the backup title.
        if (mode == FileBrowserMode.RESTORE_DATABASE)
        {
            actionBar.setTitle("File Browser - Restore");
        }
        else
        {
            actionBar.setTitle("File Browser - Backup");
        }

        ads = findViewById(R.id.ad);

        if (Globals.version == Globals.VERSION.PRO)
        {
            ads.setVisibility(View.GONE);
        }
        else
        {
            ads.setVisibility(View.VISIBLE);
        }

        // add the fragment
        FileBrowserFragment fbf = new FileBrowserFragment();
        // The extras are passed on as they are, so the fragment receives the "mode" key and any
        // other key the caller added.
        fbf.setArguments(getIntent().getExtras());
        Utils.replaceFragment(fbf, R.id.layout, getSupportFragmentManager(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up (home) finishes this activity and returns to the screen that started it; the event is
        // still passed to super afterwards.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
