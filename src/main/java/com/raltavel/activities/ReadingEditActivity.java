/*
 * Hosts a ReadingEditFragment for adding or editing a reading. The "mode" extra picks the action
 * bar title: in EDIT mode it is the reading's date, formatted by Utils.dateToLocalDate, and
 * otherwise it is "Add Reading". All intent extras go to the fragment as its arguments. The
 * fragment reports that it is done through OnReadingEdited, which closes the activity.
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
import com.raltavel.fragments.ReadingEditFragment;
import com.raltavel.fragments.ReadingEditFragment.OnReadingEditedListener;
import com.raltavel.fragments.ReadingEditFragment.Reading_Mode;
import com.raltavel.objects.Readings.Reading;

public class ReadingEditActivity extends SherlockFragmentActivity implements OnReadingEditedListener
{
    /**
     * Ad banner from the shared layout, shown or hidden according to Globals.version.
     */
    View ads;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout);

        // The reading is dereferenced only in EDIT mode, so callers that add a reading may leave
        // it out. In EDIT mode a missing reading throws a NullPointerException at r.date.
        Reading r = (Reading) getIntent().getSerializableExtra("reading");
        Reading_Mode mode = (Reading_Mode) getIntent().getSerializableExtra("mode");

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        if (mode == Reading_Mode.EDIT)
        {
            actionBar.setTitle(Utils.dateToLocalDate(this, r.date));
        }
        else
        {
            actionBar.setTitle("Add Reading");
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
        ReadingEditFragment reF = new ReadingEditFragment();
        reF.setArguments(getIntent().getExtras());
        Utils.replaceFragment(reF, R.id.layout, getSupportFragmentManager(), false);
    }

    /**
     * The fragment calls this through the listener interface this activity implements; finishing
     * returns the user to the screen that launched the edit.
     */
    @Override
    public void OnReadingEdited()
    {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up (home) closes the editor; the event then continues to super.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
