/*
 * Hosts a TargetEditFragment for creating or editing a target. In EDIT mode the title is "Edit
 * Target - " followed by the name of the "target" extra; otherwise it is "Add Target". The intent
 * extras become the fragment's arguments. OnTargetEdited closes the activity once the fragment
 * reports that it is done.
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
import com.raltavel.fragments.TargetEditFragment;
import com.raltavel.fragments.TargetEditFragment.OnTargetEditedListener;
import com.raltavel.fragments.TargetEditFragment.Target_Mode;
import com.raltavel.objects.Targets.Target;

public class TargetEditActivity extends SherlockFragmentActivity implements OnTargetEditedListener
{
    View ads;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout);

        // The target is read only in EDIT mode, so an add request may leave it out. In EDIT mode a
        // null target throws at t.name.
        Target t = (Target) getIntent().getSerializableExtra("target");
        Target_Mode mode = (Target_Mode) getIntent().getSerializableExtra("mode");

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        if (mode == Target_Mode.EDIT)
        {
            actionBar.setTitle("Edit Target - " + t.name);
        }
        else
        {
            actionBar.setTitle("Add Target");
        }

        // Ad banner from the shared layout; it is gone in the PRO version and visible otherwise.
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
        TargetEditFragment teF = new TargetEditFragment();
        // The fragment gets the same "mode" and "target" extras that this activity used to build
        // its title.
        teF.setArguments(getIntent().getExtras());
        Utils.replaceFragment(teF, R.id.layout, getSupportFragmentManager(), false);
    }

    /**
     * The fragment calls this after it has finished its edit; finishing returns the user to the
     * previous screen.
     */
    @Override
    public void OnTargetEdited()
    {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up (home) finishes the activity, and super then also receives the item.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
