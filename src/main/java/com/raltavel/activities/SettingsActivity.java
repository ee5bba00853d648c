/*
 * Builds the settings screen from R.xml.settings and attaches click handlers to its preferences by
 * key. Restore and Backup each open an AlertDialog built in code from radio groups. The positive
 * button of each dialog turns the checked choice into a FileBrowserMode and starts
 * FileBrowserActivity with it under the "mode" extra. Rate, pro, about and email hand off to
 * static Settings methods, with this activity as the context. Preferences are looked up only after
 * addPreferencesFromResource, because findPreference returns null until the XML has been inflated.
 */
package com.raltavel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.raltavel.Globals;
import com.raltavel.R;
import com.raltavel.Settings;
import com.raltavel.Utils;
import com.raltavel.fragments.FileBrowserFragment.FileBrowserMode;

public class SettingsActivity extends SherlockPreferenceActivity
{
    /**
     * Preferences found by key in onCreate. Each looked-up key must exist in R.xml.settings, or
     * findPreference returns null and setting its listener throws.
     */
    Preference restore, backup, rate, pro, about, email, reset;
    /**
     * Keeps the activity as a Context, so the anonymous listeners can build dialogs, views and
     * intents with it.
     */
    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle("Settings");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // This must come before every findPreference call below.
        addPreferencesFromResource(R.xml.settings);

        restore = findPreference("restore");
        // Each click listener returns true to mark the click as handled, so the preference does no
        // default action of its own.
        restore.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // setup the dialog
                AlertDialog.Builder restore = new AlertDialog.Builder(ctx);

                restore.setTitle("Restore Data");
                restore.setMessage("Select a database backup from the SD Card.\n\nWARNING - restoring data will overwrite all existing data");

                // create the DB/CSV radio button group
                final RadioButton dbRadio = new RadioButton(ctx);
                dbRadio.setText("Database");
                final RadioButton csvRadio = new RadioButton(ctx);
                csvRadio.setText("CSV File");

                // The group makes its buttons mutually exclusive; only buttons added to it are
                // shown in the dialog.
                RadioGroup grp = new RadioGroup(ctx);

                // format the radio button group
                grp.setOrientation(LinearLayout.VERTICAL);
                grp.addView(dbRadio);
                // check() must follow addView. The group gives a child that has no id a generated
                // one when it is added, so getId() only then matches. Preselecting Database means
                // that pressing Restore without touching the group takes the database path.
                grp.check(dbRadio.getId());

                // on older versions, make the text white
                if (!Utils.isNew())
                {
                    dbRadio.setTextColor(Color.WHITE);
                    csvRadio.setTextColor(Color.WHITE);
                }

                restore.setView(grp);

                restore.setPositiveButton("Restore", new DialogInterface.OnClickListener()
                {
                    // do something when the button is clicked
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The checked button picks the mode: Database gives RESTORE_DATABASE and
                        // CSV File gives RESTORE_CSV. If neither is checked, the dialog just
                        // closes.
                        if (dbRadio.isChecked())
                        {
                            // start the 'file browser' activity, so user can select DB backup
                            Intent intent = new Intent(ctx, FileBrowserActivity.class);
                            intent.putExtra("mode", FileBrowserMode.RESTORE_DATABASE);
                            startActivity(intent);
                        }
                        else if (csvRadio.isChecked())
                        {
                            // start the 'file browser' activity, so user can select CSV backup
                            Intent intent = new Intent(ctx, FileBrowserActivity.class);
                            intent.putExtra("mode", FileBrowserMode.RESTORE_CSV);
                            startActivity(intent);
                        }
                    }

                });

                restore.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    // nothing to do, the dialog just closes
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                // show() builds the dialog from the builder and displays it; the listener then
                // returns while the dialog stays open.
                restore.show();

                return true;
            }
        });

        backup = findPreference("backup");
        backup.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // setup the dialog
                AlertDialog.Builder backup = new AlertDialog.Builder(ctx);

                backup.setTitle("Backup Data");

                // create the Choose label
                TextView whatLabel = new TextView(ctx);
                whatLabel.setText("Choose backup method");

                // create the DB/CSV radio button group
                final RadioButton dbRadio = new RadioButton(ctx);
                dbRadio.setText("Database");
                final RadioButton csvRadio = new RadioButton(ctx);
                csvRadio.setText("CSV File");

                // create the Where label
                TextView whereLabel = new TextView(ctx);
                whereLabel.setText("Where should the backup be saved?");

                // create the SD card/Other radio button group
                final RadioButton sdRadio = new RadioButton(ctx);
                sdRadio.setText("SD Card");
                RadioButton otherRadio = new RadioButton(ctx);
                otherRadio.setText("Other");

                // There are two separate groups, so one format and one destination can be checked
                // at the same time.
                RadioGroup whatGrp = new RadioGroup(ctx);
                RadioGroup whereGrp = new RadioGroup(ctx);

                // format the radio button groups
                whatGrp.setOrientation(LinearLayout.VERTICAL);
                whatGrp.addView(dbRadio);
                whatGrp.addView(csvRadio);
                // Both groups preselect their first button after adding it, for the same id reason
                // as in the restore dialog.
                whatGrp.check(dbRadio.getId());
                whereGrp.setOrientation(LinearLayout.VERTICAL);
                whereGrp.addView(sdRadio);
                whereGrp.check(sdRadio.getId());

                // add all labels/radio buttons to layout
                LinearLayout layout = new LinearLayout(ctx);
                // setPadding takes raw pixels, so this is 5 px on each side whatever the screen
                // density.
                layout.setPadding(5, 5, 5, 5);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(whatLabel);
                layout.addView(whatGrp);
                layout.addView(whereLabel);
                layout.addView(whereGrp);

                // on older versions, make the text white
                if (!Utils.isNew())
                {
                    whatLabel.setTextColor(Color.WHITE);
                    whereLabel.setTextColor(Color.WHITE);
                    dbRadio.setTextColor(Color.WHITE);
                    csvRadio.setTextColor(Color.WHITE);
                    sdRadio.setTextColor(Color.WHITE);
                    otherRadio.setTextColor(Color.WHITE);
                }

                backup.setView(layout);

                backup.setPositiveButton("Backup", new DialogInterface.OnClickListener()
                {
                    // do something when the button is clicked
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The file browser opens only when SD Card is the checked destination. The
                        // format group then picks BACKUP_DATABASE or BACKUP_CSV.
                        if (sdRadio.isChecked())
                        {
                            if (dbRadio.isChecked())
                            {
                                // start the 'file browser' activity, so user can select where to save DB backup
                                Intent intent = new Intent(ctx, FileBrowserActivity.class);
                                intent.putExtra("mode", FileBrowserMode.BACKUP_DATABASE);
                                startActivity(intent);
                            }
                            else if (csvRadio.isChecked())
                            {
                                // start the 'file browser' activity, so user can select where to save CSV DB backup
                                Intent intent = new Intent(ctx, FileBrowserActivity.class);
                                intent.putExtra("mode", FileBrowserMode.BACKUP_CSV);
                                startActivity(intent);
                            }
                        }
                    }

                });

                backup.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    // nothing to do, the dialog just closes
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                backup.show();

                return true;
            }
        });

        // set the about category title to the app name
        PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("aboutCategory");

        // The category title comes from Globals.appName at runtime, not from the XML.
        aboutCategory.setTitle(Globals.appName);

        // set callback to rate
        rate = findPreference("rate");
        rate.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Rating is handled by Settings.rate; this listener only forwards the context.
                Settings.rate(ctx);

                return true;
            }
        });

        // set callback to pro
        pro = findPreference("pro");

        // In the FREE version, clicking the pro preference calls Settings.pro. In any other
        // version the preference is disabled, so it cannot be clicked.
        if (Globals.version == Globals.VERSION.FREE)
        {
            pro.setOnPreferenceClickListener(new OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    Settings.pro(ctx);

                    return true;
                }
            });
        }
        else
        {
            pro.setEnabled(false);
        }

        // set callback to about
        about = findPreference("about");
        about.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The about content comes from Settings.about, which gets this activity as its
                // context.
                Settings.about(ctx);

                return true;
            }
        });

        // set callback to email
        email = findPreference("email");
        email.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Sending email is handed to Settings.email with this activity as its context.
                Settings.email(ctx);

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up (home) finishes the settings screen; super still receives the item afterwards.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
