/*
 * Exercises the settings screen and the file browser it opens: backing up and restoring the
 * database, exporting readings to CSV, folder navigation, and the store, about and email entries.
 * setUp seeds Ann with two readings, the second holding a note with a comma and quotes. It starts
 * the main activity through a controller kept in run, so a test can resume it after a restore.
 * Files are written and read in the external storage directory, where the browser starts.
 * Activities launched by intent are built from the captured intent, and dialogs are answered with
 * press.
 */
package com.raltavel;

import static com.raltavel.AppRun.click;
import static com.raltavel.AppRun.text;
import static com.raltavel.AppRun.dialog;
import static com.raltavel.AppRun.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltavel.activities.FileBrowserActivity;
import com.raltavel.activities.SettingsActivity;
import com.raltavel.fragments.FileBrowserFragment.FileBrowserMode;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
	/**
	 * Kept so the main activity can be resumed after a restore has swapped the database under it.
	 */
	ActivityController<IxteMex> run;
	IxteMex app;
	File storage;

	@Before
	public void setUp() throws Exception
	{
		AppRun.reset();
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		AppRun.reading(ann, "2024-01-01", 80000);
		Readings.Reading r = AppRun.reading(ann, "2024-02-01", 79000);
		// The comma and quotes force the CSV export to quote this field.
		r.note = "after a run, \"easy\"";
		Readings.updateReading(r);
		run = AppRun.start();
		app = run.get();
		storage = Environment.getExternalStorageDirectory();
	}

	private SettingsActivity settings()
	{
		AppRun.menu(app, R.id.settings);
		// The menu only records the intent, so the settings activity is built from it here.
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** Taps the preference with the key, as a tap on its row does. */
	private static void tap(SettingsActivity settings, String key)
	{
		Preference p = settings.findPreference(key);
		// Calls the listener directly; a preference with no click listener would throw here.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		AppRun.idle();
	}

	private static View browser(Intent intent)
	{
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
		AppRun.idle();
		return browser.getWindow().getDecorView();
	}


	private File database()
	{
		// Path of the live database file, which backups are compared against byte for byte.
		return app.getDatabasePath(DatabaseHelper.DATABASE_NAME);
	}

	@Test
	public void backupDatabaseAsksANameAndCopiesTheDatabase() throws Exception
	{
		SettingsActivity settings = settings();
		tap(settings, "backup");
		// Confirms the backup-type dialog with its preselected choice, the database.
		press(POSITIVE);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(FileBrowserMode.BACKUP_DATABASE, intent.getSerializableExtra("mode"));
		View browser = browser(intent);
		assertEquals("Backup Database", text(browser, R.id.actionButton));

		click(browser, R.id.actionButton);
		EditText name = findEdit(dialog());
		// The suggested name is the app name followed by today's date in database format.
		assertEquals("IxteMexBackup " + Utils.dateToDatabaseDate(new Date()), name.getText().toString());
		name.setText("");
		press(POSITIVE);
		// An empty name is refused with a toast, and a name can then be entered again.
		assertEquals("No Name Entered", ShadowToast.getTextOfLatestToast());

		findEdit(dialog()).setText("first");
		press(POSITIVE);
		assertEquals("Data Successfully Backed up", ShadowToast.getTextOfLatestToast());
		File backup = new File(storage, "first");
		// The backup is a byte-for-byte copy of the database.
		assertArrayEquals(Files.readAllBytes(database().toPath()), Files.readAllBytes(backup.toPath()));

		// Altering the backup gives the overwrite something to prove: after File Exists is
		// confirmed, the bytes match the database again.
		Files.write(backup.toPath(), new byte[] { 1 });
		click(browser, R.id.actionButton);
		findEdit(dialog()).setText("first");
		press(POSITIVE);
		assertEquals("File Exists", shadowOf(dialog()).getTitle());
		press(POSITIVE);
		assertArrayEquals(Files.readAllBytes(database().toPath()), Files.readAllBytes(backup.toPath()));
	}

	private static EditText findEdit(AlertDialog d)
	{
		return (EditText) AppRun.find(d.getWindow().getDecorView(), EditText.class);
	}

	@Test
	public void aBackupThatCannotBeCopiedSaysSo() throws Exception
	{
		Intent intent = new Intent(app, FileBrowserActivity.class).putExtra("mode", FileBrowserMode.BACKUP_DATABASE);
		View browser = browser(intent);
		// A folder already has this name. The first press gives the name, the second goes ahead
		// past the existing entry, and copying onto a folder fails.
		new File(storage, "taken").mkdir();
		click(browser, R.id.actionButton);
		findEdit(dialog()).setText("taken");
		press(POSITIVE);
		press(POSITIVE);
		assertEquals("Data Backup Unsuccessful", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browsingFoldersUpAndHome() throws Exception
	{
		new File(storage, "Backups/old").mkdirs();
		new File(storage, "notes.txt").createNewFile();
		View browser = browser(new Intent(app, FileBrowserActivity.class).putExtra("mode", FileBrowserMode.BACKUP_DATABASE));
		ListView list = AppRun.list(browser);
		// Folders are listed with a trailing slash, ahead of the plain file here.
		assertEquals("Backups/", ((TextView) list.getAdapter().getView(0, null, list)).getText());
		assertEquals("notes.txt", ((TextView) list.getAdapter().getView(1, null, list)).getText());

		// Tapping a folder enters it, and the location label shows its full path.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRun.idle();
		assertEquals(new File(storage, "Backups").toString(), text(browser, R.id.locationLabel));
		list = AppRun.list(browser);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRun.idle();
		assertEquals(new File(storage, "Backups/old").toString(), text(browser, R.id.locationLabel));

		click(browser, R.id.upButton);
		assertEquals(new File(storage, "Backups").toString(), text(browser, R.id.locationLabel));
		click(browser, R.id.homeButton);
		assertEquals(storage.toString(), text(browser, R.id.locationLabel));
		// Going up from the storage root stays at the root.
		click(browser, R.id.upButton);
		assertEquals(storage.toString(), text(browser, R.id.locationLabel));
	}

	@Test
	public void exportToCsvWritesTheReadings() throws Exception
	{
		SettingsActivity settings = settings();
		tap(settings, "backup");
		((RadioButton) AppRun.find(dialog().getWindow().getDecorView(), RadioButton.class, "CSV File")).setChecked(true);
		press(POSITIVE);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(FileBrowserMode.BACKUP_CSV, intent.getSerializableExtra("mode"));
		View browser = browser(intent);
		assertEquals("Export To CSV", text(browser, R.id.actionButton));
		click(browser, R.id.actionButton);
		findEdit(dialog()).setText("readings.csv");
		press(POSITIVE);

		assertEquals("CSV Successfully Created", ShadowToast.getTextOfLatestToast());
		String[] lines = new String(Files.readAllBytes(new File(storage, "readings.csv").toPath())).split("\n");
		// A header line plus one line for each reading.
		assertEquals(3, lines.length);
		assertEquals("id,profileId,date,weight,BMI,BMR,HBE,WHR,BF,waist,hip,neck,upperLeg,lowerLeg,upperArm,note,activity,chest", lines[0]);
		// Ids start at 1 in the fresh store, and the BMI is 80 / 1.65² = 29.38.
		assertTrue(lines[1], lines[1].startsWith("1,1,2024-01-01,80000,29.38,"));
		// The note is wrapped in quotes with each inner quote doubled, so its comma does not split
		// the field.
		assertTrue(lines[2], lines[2].contains(",\"after a run, \"\"easy\"\"\",Moderate,"));
	}

	@Test
	public void restoreReplacesTheDatabaseAndTheAppShowsIt() throws Exception
	{
		File backup = new File(storage, "backup");
		// The backup is taken before Ann is deleted and another profile added, so the restore must
		// bring Ann back.
		Utils.copyDatabase(database(), backup);
		Profiles.deleteProfile(Profiles.getCurrentProfile());
		AppRun.profile("Other", "Male", 1800, "1970-01-01");

		SettingsActivity settings = settings();
		tap(settings, "restore");
		// Database is the preselected restore type.
		assertTrue(((RadioButton) AppRun.find(dialog().getWindow().getDecorView(), RadioButton.class, "Database")).isChecked());
		press(POSITIVE);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(FileBrowserMode.RESTORE_DATABASE, intent.getSerializableExtra("mode"));
		View browser = browser(intent);
		assertEquals("Restore Database", text(browser, R.id.actionButton));

		click(browser, R.id.actionButton);
		// Acting with no file chosen gives an error dialog instead of a restore.
		assertEquals("Error: No file selected. You must select a file to restore.", shadowOf(dialog()).getMessage());
		press(POSITIVE);

		ListView list = AppRun.list(browser);
		// Row 0 selects the backup file before the action is pressed.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRun.idle();
		click(browser, R.id.actionButton);
		press(POSITIVE);
		assertEquals("Data Successfully Restored", ShadowToast.getTextOfLatestToast());

		// Resuming the main activity reloads it from the restored database, bringing back Ann's
		// name and her latest weight.
		AppRun.resume(run);
		assertEquals("Ann", app.getSupportActionBar().getTitle());
		assertEquals(79000, Readings.getLatestReading(Profiles.getCurrentProfileId()).weight, 1e-9);
	}

	@Test
	public void restoreOfAFileThatIsGoneFails() throws Exception
	{
		File backup = new File(storage, "backup");
		Utils.copyDatabase(database(), backup);
		View browser = browser(new Intent(app, FileBrowserActivity.class).putExtra("mode", FileBrowserMode.RESTORE_DATABASE));
		ListView list = AppRun.list(browser);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRun.idle();
		// The selected file is removed before the restore runs, so copying from it fails.
		backup.delete();
		click(browser, R.id.actionButton);
		press(POSITIVE);
		assertEquals("Data Restore Unsuccessful", ShadowToast.getTextOfLatestToast());

		// storage that cannot be listed offers no file to restore
		assertTrue(storage.delete());
		browser = browser(new Intent(app, FileBrowserActivity.class).putExtra("mode", FileBrowserMode.RESTORE_DATABASE));
		click(browser, R.id.actionButton);
		assertEquals("Error: No file selected. You must select a file to restore.", shadowOf(dialog()).getMessage());
	}

	@Test
	public void rateProAboutAndEmail()
	{
		SettingsActivity settings = settings();
		assertEquals("IxteMex", settings.findPreference("aboutCategory").getTitle());
		// Rate and pro both open the same store listing.
		for (String key : new String[] { "rate", "pro" })
		{
			tap(settings, key);
			Intent store = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.IxteMex", store.getDataString());
		}

		tap(settings, "about");
		assertEquals("About", shadowOf(dialog()).getTitle());
		// The title view of the about dialog holds the app name and version.
		assertEquals("IxteMex version 1.0", text(dialog().getWindow().getDecorView(), R.id.title));
		press(DialogInterface.BUTTON_NEUTRAL);

		tap(settings, "email");
		((RadioButton) AppRun.find(dialog().getWindow().getDecorView(), RadioButton.class, "Bug")).setChecked(true);
		press(POSITIVE);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void proIsOffInThePro()
	{
		// In the pro version the upgrade entry is shown but disabled; the activity is built
		// directly rather than through the menu.
		Globals.version = Globals.VERSION.PRO;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(settings.findPreference("pro").isEnabled());
	}
}
