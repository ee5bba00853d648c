/*
 * Writes database files in older layouts with raw SQL, stamps each with a schema version, then
 * starts the app or restores the file. Each test checks that profiles, readings and targets come
 * through the upgrade with their values. After an upgrade the helper's database is expected at
 * version 5. The legacy layout keeps dates as day/month/year, and the tests expect them read back
 * as year-month-day.
 */
package com.raltavel;

import static com.raltavel.AppRun.click;
import static com.raltavel.AppRun.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.raltavel.activities.FileBrowserActivity;
import com.raltavel.fragments.FileBrowserFragment.FileBrowserMode;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Targets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest
{
	/**
	 * Table statements of later layouts, used to build files at versions 3 and 2.
	 */
	static final String PROFILES_V4 = "create table profiles(id integer primary key autoincrement, name text not null, dob text, height double, gender text)";
	static final String READINGS_V2 = "create table readings(id integer primary key autoincrement, profileId integer not null, date text not null, weight double not null, BMI double, BMR double, HBE integer, WHR double, BF double, waist double, hip double, neck double, upperLeg double, lowerLeg double, upperArm double, note text, activity text)";
	static final String TARGETS_V2 = "create table targets(id integer primary key autoincrement, profileId integer not null, name text not null, startDate text, endDate text, hasEnd integer, targetType text, targetTypeIndex integer, targetMethod int, startWeight double, targetWeight double, startBMI double, targetBMI double, length integer)";
	/**
	 * The legacy targets statement is left open on purpose. Callers close it with ", name text)"
	 * or just ")", which gives the first version's form and a later form without names.
	 */
	static final String LEGACY_TARGETS = "create table targets(id integer primary key, targetWeight integer, startWeight integer, targetBMI double, startBMI double, startDate text, endDate text, length integer, profileId integer";

	@Before
	public void setUp() throws Exception
	{
		AppRun.reset();
	}

	private static SQLiteDatabase file(String name)
	{
		// Opens or creates the database by name in the app's private storage. Called with
		// DatabaseHelper.DATABASE_NAME, it writes the very file the app opens at start.
		return AppRun.context().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
	}

	/**
	 * A file as the first version left it: legacy person, history and targets, at version 0. Each
	 * person has its id, two readings and two targets; the second person's weights are 1 kg lower.
	 */
	private static void firstVersion(SQLiteDatabase db, int[] ids, String... persons)
	{
		// Column names c5 to c14 stand in for unused legacy columns; only the named ones get
		// values.
		db.execSQL("create table person(id integer primary key, dob text, gender text, unit text, height integer, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, name text)");
		db.execSQL("create table history(date text, weight integer, BMI double, BMR double, HBE integer, WHR double, BF double, waist integer, hip integer, neck integer, note text, activity text, profileId integer)");
		db.execSQL(LEGACY_TARGETS + ", name text)");
		for (int i = 0; i < ids.length; i++)
		{
			db.execSQL("insert into person(id, dob, gender, height, name) values (?, '15/03/1980', 'Female', 1650, ?)", new Object[] { ids[i], persons[i] });
			// Each further person has weights 1000 lower. The first reading keeps a fractional
			// weight and waist, so the test can check no rounding happens.
			db.execSQL("insert into history values ('01/02/2012', ?, 29.38, 1500, 1800, 0.5, 35.2, 820.5, 1000, 350, 'old note', 'Light', ?)", new Object[] { 80000.5 - 1000 * i, ids[i] });
			db.execSQL("insert into history values ('15/02/2012', ?, 29.02, 1490, 1790, 0.49, 34.8, 810, 990, 345, '', 'Light', ?)", new Object[] { 79000 - 1000 * i, ids[i] });
			// A null id lets the integer primary key assign one. The second target has a null
			// name, which is expected to come back as "No Name".
			db.execSQL("insert into targets values (null, ?, 80000, 27.55, 29.38, '01/02/2012', '01/05/2012', 90, ?, 'Summer')", new Object[] { 75000 - 1000 * i, ids[i] });
			db.execSQL("insert into targets values (null, 70000, 80000, 25.71, 29.38, '01/02/2012', '01/08/2012', 182, ?, null)", new Object[] { ids[i] });
		}
		// Version 0 marks the file as first version, so opening it runs the whole upgrade path.
		// Closing it releases the file before the app opens it.
		db.setVersion(0);
		db.close();
	}

	@Test
	public void aFirstVersionFileIsUpgradedAtStart()
	{
		firstVersion(file(DatabaseHelper.DATABASE_NAME), new int[] { 1 }, "Old Ann");
		IxteMex app = AppRun.start().get();

		assertEquals("Old Ann", app.getSupportActionBar().getTitle());
		Profiles.Profile p = Profiles.getCurrentProfile();
		// The legacy date 15/03/1980 is expected back as 1980-03-15, with an empty passcode added
		// by the upgrade.
		assertEquals("1980-03-15", Utils.dateToDatabaseDate(p.dob));
		assertEquals(1650, p.height, 0);
		assertEquals("", p.passcode);
		List<Readings.Reading> readings = Readings.getReadingsForProfileListOrderedByDate(p.id,
				Utils.databaseDatetoDate("2012-01-01"), Utils.databaseDatetoDate("2012-12-31"));
		assertEquals(2, readings.size());
		assertEquals("2012-02-01", Utils.dateToDatabaseDate(readings.get(0).date));
		assertEquals(80000.5, readings.get(0).weight, 0);
		assertEquals(820.5, readings.get(0).waist, 0);
		assertEquals("old note", readings.get(0).note);
		List<Targets.Target> targets = Targets.getTargetsForProfileList(p.id);
		assertEquals("Summer", targets.get(0).name);
		// The order of the target list follows insertion: the named target first, then the unnamed
		// one.
		assertEquals("No Name", targets.get(1).name);
		assertEquals("2012-05-01", Utils.dateToDatabaseDate(targets.get(0).end));
		assertEquals(75000, targets.get(0).targetWeight, 0);
		assertEquals(90, targets.get(0).length);
		// Version 5 is the layout every upgrade here is expected to end at.
		assertEquals(Globals.dbHelper.getReadableDatabase().getVersion(), 5);

		AppRun.tab(app, 2);
		// The Targets tab lists both upgraded targets.
		assertEquals(2, ((ListView) app.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void upgradedProfilesKeepTheirOldIdsAndSoTheirOwnRows()
	{
		// Ids 2 and 5 are not 1 and 2, so the test proves the ids are kept. Bob's rows are 1000 g
		// lower: the latest reading is 79000 - 1000 = 78000, and the first target is 75000 - 1000
		// = 74000.
		firstVersion(file(DatabaseHelper.DATABASE_NAME), new int[] { 2, 5 }, "Ann", "Bob");
		AppRun.start();

		assertEquals("Ann", Profiles.getProfile(2).name);
		assertEquals("Bob", Profiles.getProfile(5).name);
		assertEquals(79000, Readings.getLatestReading(2).weight, 0);
		assertEquals(78000, Readings.getLatestReading(5).weight, 0);
		assertEquals(75000, Targets.getTargetsForProfileList(2).get(0).targetWeight, 0);
		assertEquals(74000, Targets.getTargetsForProfileList(5).get(0).targetWeight, 0);
		// Bob still has exactly his own two targets, with none taken from Ann.
		assertEquals(2, Targets.getTargetsForProfileList(5).size());
	}

	@Test
	public void aVersionThreeFileGetsTheChestAndPasscodeColumns()
	{
		SQLiteDatabase db = file(DatabaseHelper.DATABASE_NAME);
		db.execSQL(PROFILES_V4);
		db.execSQL(READINGS_V2);
		db.execSQL(TARGETS_V2);
		db.execSQL("insert into profiles(name, dob, height, gender) values ('Bea', '1975-06-01', 1700, 'Female')");
		db.execSQL("insert into readings(profileId, date, weight, BMI, note, activity) values (1, '2020-01-01', 72000, 24.91, '', 'Light')");
		db.execSQL("insert into targets(profileId, name, startDate, endDate, hasEnd, targetType, targetTypeIndex, targetMethod, startWeight, targetWeight, startBMI, targetBMI, length) values (1, 'Goal', '2020-01-01', '2020-02-01', 1, 'Weight', 0, 2, 72000, 70000, 24.91, 24.22, 31)");
		// Version 3 tables have no chest or passcode column. The upgrade must add both, with chest
		// defaulting to 0.
		db.setVersion(3);
		db.close();
		IxteMex app = AppRun.start().get();

		assertEquals("Bea", app.getSupportActionBar().getTitle());
		Readings.Reading r = Readings.getLatestReading(1);
		assertEquals(72000, r.weight, 0);
		assertEquals(0, r.chest, 0);
		assertEquals("Goal", Targets.getTargetsForProfileList(1).get(0).name);
		// Setting a passcode only works once the column exists, so a stored "1234" proves it was
		// added.
		Profiles.setPassCode("1234", 1);
		assertEquals("1234", Profiles.getProfile(1).passcode);
	}

	@Test
	public void aLegacyTargetsTableIsRebuiltAndReadingsStay()
	{
		SQLiteDatabase db = file(DatabaseHelper.DATABASE_NAME);
		db.execSQL(PROFILES_V4);
		db.execSQL(READINGS_V2);
		db.execSQL(LEGACY_TARGETS + ")");
		db.execSQL("insert into profiles(name, dob, height, gender) values ('Cy', '1970-01-01', 1800, 'Male')");
		db.execSQL("insert into readings(profileId, date, weight, note, activity) values (1, '2013-01-01', 90000, '', '')");
		db.execSQL("insert into targets values (1, 85000, 90000, 26.23, 27.78, '01/01/2013', '31/03/2013', 89, 1)");
		// A version 2 file whose targets still use the legacy layout. The readings must survive
		// while targets is rebuilt.
		db.setVersion(2);
		db.close();
		AppRun.start();

		assertEquals(90000, Readings.getLatestReading(1).weight, 0);
		Targets.Target t = Targets.getTargetsForProfileList(1).get(0);
		// The rebuilt target gets a default name, type "Weight" and method 1. Its legacy dates
		// 01/01/2013 and 31/03/2013 are expected back as 2013-01-01 and 2013-03-31.
		assertEquals("No Name", t.name);
		assertEquals("Weight", t.targetType);
		assertEquals(1, t.targetMethod);
		assertEquals(85000, t.targetWeight, 0);
		assertEquals("2013-01-01", Utils.dateToDatabaseDate(t.start));
		assertEquals("2013-03-31", Utils.dateToDatabaseDate(t.end));
	}

	@Test
	public void aFirstVersionBackupIsUpgradedWhenRestored()
	{
		// The app starts on one first-version file. A second one named "Restored" is then written
		// to external storage as the backup.
		firstVersion(file(DatabaseHelper.DATABASE_NAME), new int[] { 1 }, "Started");
		ActivityController<IxteMex> run = AppRun.start();
		File backup = new File(Environment.getExternalStorageDirectory(), "old backup");
		firstVersion(SQLiteDatabase.openOrCreateDatabase(backup, null), new int[] { 1 }, "Restored");

		// Opens the file browser in restore mode. It picks the first listed file, presses the
		// action button, confirms, then resumes the main activity so it reloads.
		Intent intent = new Intent(run.get(), FileBrowserActivity.class).putExtra("mode", FileBrowserMode.RESTORE_DATABASE);
		View browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get().getWindow().getDecorView();
		AppRun.idle();
		ListView list = AppRun.list(browser);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRun.idle();
		click(browser, R.id.actionButton);
		press(DialogInterface.BUTTON_POSITIVE);
		AppRun.resume(run);

		assertEquals("Restored", run.get().getSupportActionBar().getTitle());
		// After restore there is one profile, named "Restored", with its 2 readings and 2 targets.
		// The restored file takes the place of the started one rather than adding to it.
		assertEquals(1, Profiles.getAllProfilesList().size());
		int id = Profiles.getCurrentProfileId();
		assertEquals(2, Readings.getReadingsForProfileList(id, Utils.databaseDatetoDate("2012-01-01"),
				Utils.databaseDatetoDate("2012-12-31")).size());
		assertEquals(2, Targets.getTargetsForProfileList(id).size());
	}
}
