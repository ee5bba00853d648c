/*
 * Shows one target in a TargetDetailsFragment, with the target's name from the "target" extra as
 * the title. Unlike the edit activities, it gives the fragment a new bundle holding only the
 * target and commits the fragment transaction itself. The fragment reports name changes through
 * OnTargetChanged, which updates the action bar title.
 */
package com.raltavel.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.raltavel.Globals;
import com.raltavel.R;
import com.raltavel.fragments.TargetDetailsFragment;
import com.raltavel.fragments.TargetDetailsFragment.OnTargetChangedListener;
import com.raltavel.objects.Targets.Target;

public class TargetDetailsActivity extends SherlockFragmentActivity implements OnTargetChangedListener
{
    /**
     * The target read from the intent. It must not be null, because its name is used for the title
     * straight away.
     */
    Target t;
    /**
     * Ad banner, hidden only in the PRO version.
     */
    View ads;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout);

        t = (Target) getIntent().getSerializableExtra("target");

        ActionBar actionBar = getSupportActionBar();

        // set the title of this activity
        actionBar.setTitle(t.name);
        actionBar.setDisplayHomeAsUpEnabled(true);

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
        TargetDetailsFragment tdF = new TargetDetailsFragment();
        Bundle b = new Bundle();
        // Only the target is passed on, so other intent extras do not reach the fragment.
        b.putSerializable("target", t);
        tdF.setArguments(b);

        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        fTransaction.replace(R.id.layout, tdF);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        // In that case the transaction may be lost when the state is restored.
        fTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // r starts as true, so the home case reports the item as handled without calling super;
        // every other item returns what super returns.
        boolean r = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                this.finish();
            break;

            default:
                r = super.onOptionsItemSelected(item);
            break;
        }

        return r;
    }

    /**
     * Keeps the title in step with a renamed target without restarting the activity.
     */
    @Override
    public void OnTargetChanged(String name)
    {
        getSupportActionBar().setTitle(name);
    }
}
