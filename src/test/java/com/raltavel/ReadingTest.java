/*
 * Drives the readings screens through Robolectric: each test seeds readings and targets for a
 * profile with AppRun, starts the main activity, switches to the readings tab and works its list,
 * menus, dialogs and the edit form as a user would. It then checks the stored rows through
 * Readings and Targets. AppRun.reset in setUp starts every test from an empty store holding one
 * profile, Ann, whose id the tests share. Screens launched by an intent are built by hand from the
 * intent captured with shadowOf(...).getNextStartedActivity(). The table fills asynchronously, so
 * the UI is read only after AppRun.idle or table.
 */
package com.raltavel;

import static com.raltavel.AppRun.click;
import static com.raltavel.AppRun.text;
import static com.raltavel.AppRun.dialog;
import static com.raltavel.AppRun.menu;
import static com.raltavel.AppRun.press;
import static com.raltavel.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.raltavel.activities.ReadingEditActivity;
import com.raltavel.fragments.ReadingEditFragment.Reading_Mode;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Targets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest
{
	static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
	/**
	 * Id of the profile Ann made in setUp; all readings and targets here are seeded under it.
	 */
	int ann;

	@Before
	public void setUp() throws Exception
	{
		AppRun.reset();
		// Height 1650 is in base millimetres, so the BMI and waist-ratio figures below divide by
		// 1.65 m.
		ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
	}


	/** The readings tab, once its loader has filled the table with the rows expected. */
	private static ListView table(final IxteMex app, final int rows) throws Exception
	{
		// Waits for the count first because the list fills asynchronously; the list used
		// afterwards is found from the decor view.
		AppRun.waitFor(() -> ((ListView) app.findViewById(android.R.id.list)).getCount() == rows);
		ListView list = AppRun.list(app.getWindow().getDecorView());
		assertEquals(rows, list.getCount());
		return list;
	}

	private static ReadingEditActivity open(Intent intent)
	{
		// setup() takes the activity through create, start and resume, and idle lets queued work
		// finish before the form is read.
		ReadingEditActivity edit = Robolectric.buildActivity(ReadingEditActivity.class, intent).setup().get();
		AppRun.idle();
		return edit;
	}

	private static int arrow(View row)
	{
		// Sampling works only on a BitmapDrawable; the cast fails on any other kind of drawable.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable();
		// One pixel at (12, 12) stands for the arrow's colour, which is what the table rows are
		// compared on.
		return d.getBitmap().getPixel(12, 12);
	}

	@Test
	public void addReadingStoresItsStatsAndRebasesTargetsStartingThatDay()
	{
		// This earlier reading makes 80.0 the weight the add form starts with.
		AppRun.reading(ann, "2024-01-01", 80000);
		Targets.Target t = new Targets.Target();
		t.profileId = ann;
		t.name = "Spring";
		// Start and end fall on the same day, 1 March, which is the date the new reading is given
		// below.
		t.start = t.end = Utils.databaseDatetoDate("2024-03-01");
		t.targetType = "Weight";
		t.targetMethod = 1;
		t.startWeight = 80000;
		t.targetWeight = 75000;
		Targets.newTarget(t);
		IxteMex app = AppRun.start().get();

		click(app.getWindow().getDecorView(), R.id.addReadingButton);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Reading_Mode.ADD, intent.getSerializableExtra("mode"));
		ReadingEditActivity edit = open(intent);
		View form = edit.getWindow().getDecorView();
		assertEquals("Add Reading", edit.getSupportActionBar().getTitle());
		assertEquals("80.0", text(form, R.id.weight1Input));
		click(form, R.id.dateButton);
		// Months are zero-based here: (2024, 2, 1) is 1 March, the date the reading is later
		// looked up under and the target's start.
		AppRun.pickDate(2024, 2, 1);
		// Each input group has its own weight1Input or height1Input field, so type is told which
		// group to search. Values are in the default Kg and m, so a waist of 0.8 is stored as 800.
		type(form.findViewById(R.id.weightInput), R.id.weight1Input, "78");
		type(form.findViewById(R.id.waistInput), R.id.height1Input, "0.8");
		type(form.findViewById(R.id.hipInput), R.id.height1Input, "1.0");
		type(form.findViewById(R.id.neckInput), R.id.height1Input, "0.35");
		((Spinner) form.findViewById(R.id.activitySpinner)).setSelection(3);
		type(form, R.id.noteInput, "after a run");
		click(form, R.id.editReadingButton);

		assertEquals("Reading Added", ShadowToast.getTextOfLatestToast());
		// The form closes by itself because no other reading on that date needs an overwrite
		// question.
		assertTrue(edit.isFinishing());
		Readings.Reading r = Readings.getReading(Utils.databaseDatetoDate("2024-03-01"), ann);
		Profiles.Profile p = Profiles.getProfile(ann);
		int age = Utils.getAge(p.dob);
		assertEquals(78000, r.weight, 1e-9);
		assertEquals(800, r.waist, 1e-9);
		assertEquals(1000, r.hip, 1e-9);
		assertEquals(350, r.neck, 1e-9);
		assertEquals("Active", r.activity);
		assertEquals("after a run", r.note);
		// 78 / 1.65² = 28.650…, rounded to two places.
		assertEquals(28.65, r.BMI, 1e-9);
		assertEquals(Utils.roundNumber(Utils.calculateBMR(78000, 1650, "Female", age), 2), r.BMR, 1e-9);
		assertEquals(Utils.calculateHBE("Active", r.BMR), r.HBE);
		// Waist over height: 800 / 1650 = 0.4848…, rounded to 0.48; the hip plays no part.
		assertEquals(0.48, r.WHR, 1e-9);
		assertEquals(Utils.roundNumber(Utils.calculateBF(28.65, "Female", age), 2), r.BF, 1e-9);

		// A target starting on the reading's date is rebased and keeps its 5000 g gap: 80000 →
		// 75000 becomes 78000 → 73000, and both BMIs follow.
		Targets.Target rebased = Targets.getTargetsForProfileList(ann).get(0);
		assertEquals(78000, rebased.startWeight, 1e-9);
		assertEquals(73000, rebased.targetWeight, 1e-9);
		assertEquals(28.65, rebased.startBMI, 1e-9);
		assertEquals(Utils.calculateBMI(73000, 1650), rebased.targetBMI, 1e-9);
	}

	@Test
	public void aReadingOnTheSameDateAsksToOverwrite() throws Exception
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		// A second profile with a reading on the same date shows that the overwrite touches only
		// Ann's row.
		int bob = AppRun.profile("Bob", "Male", 1800, "1975-03-03");
		AppRun.reading(bob, "2024-01-01", 90000);
		// Ann is made the default so the add form saves its reading to her.
		AppPreferences.setDefaultProfile(ann, AppRun.context());
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		click(app.getWindow().getDecorView(), R.id.addReadingButton);
		ReadingEditActivity edit = open(shadowOf(app).getNextStartedActivity());
		View form = edit.getWindow().getDecorView();
		click(form, R.id.dateButton);
		AppRun.pickDate(2024, 0, 1);
		type(form, R.id.weight1Input, "79");
		click(form, R.id.editReadingButton);

		// A clash with an existing date opens a confirm dialog instead of saving, so the form
		// stays open until POSITIVE is pressed.
		assertFalse(edit.isFinishing());
		press(POSITIVE);
		assertTrue(edit.isFinishing());
		List<Readings.Reading> all = Readings.getReadingsForProfileList(ann, Utils.databaseDatetoDate("2024-01-01"),
				Utils.databaseDatetoDate("2024-01-01"));
		// A single row for that day shows the old reading was replaced, not joined by a second
		// one.
		assertEquals(1, all.size());
		assertEquals(79000, all.get(0).weight, 1e-9);
		// another profile's reading on that date stays
		assertEquals(90000, Readings.getReading(Utils.databaseDatetoDate("2024-01-01"), bob).weight, 1e-9);
	}

	@Test
	public void anEditMovedOntoAnotherReadingsDateOverwritesIt() throws Exception
	{
		AppRun.reading(ann, "2024-10-01", 80000);
		Readings.Reading moved = AppRun.reading(ann, "2024-10-08", 79000);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		ListView list = table(app, 2);
		// Under the default date-descending sort, row 0 is the newest reading, 8 October.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		ReadingEditActivity edit = open(shadowOf(app).getNextStartedActivity());
		View form = edit.getWindow().getDecorView();
		click(form, R.id.dateButton);
		// Moves it onto 1 October (zero-based month 9), where the other reading sits.
		AppRun.pickDate(2024, 9, 1);
		click(form, R.id.editReadingButton);
		press(POSITIVE);

		List<Readings.Reading> all = Readings.getReadingsForProfileList(ann, Utils.databaseDatetoDate("2024-10-01"),
				Utils.databaseDatetoDate("2024-10-08"));
		assertEquals(1, all.size());
		// The moved reading keeps its id; the reading already on 1 October is the one removed.
		assertEquals(moved.id, all.get(0).id);
		assertEquals(79000, all.get(0).weight, 1e-9);
	}

	@Test
	public void tableRowsShowChangeAndArrow() throws Exception
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		AppRun.reading(ann, "2024-02-01", 79000);
		AppRun.reading(ann, "2024-03-01", 79500);
		AppRun.reading(ann, "2024-04-01", 79500);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		ListView list = table(app, 4);

		// Date, Weight and BMI are the default columns, so the waist cell is hidden in each row.
		assertEquals("[Date, Weight, BMI]", AppRun.texts(app.findViewById(R.id.header)).toString());
		// newest first: 79.5 (same as next), 79.5 (up from 79.0), 79.0 (down from 80.0), 80.0 (last)
		String[][] rows = { { "79.5Kg", "0.0Kg" }, { "79.5Kg", "0.5Kg" }, { "79.0Kg", "-1.0Kg" }, { "80.0Kg", "0.0Kg" } };
		// Expected pixel colours per row: the unchanged and the last row share one value, and a
		// rise and a fall each have their own.
		int[] arrows = { 0xFF757575, 0xFF2E7D32, 0xFFC62828, 0xFF757575 };
		for (int i = 0; i < 4; i++)
		{
			// getView with a null convert view builds each row fresh, so rows not laid out on
			// screen can be checked too.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row, R.id.weight));
			assertEquals(rows[i][1], text(row, R.id.weightChange));
			assertEquals(arrows[i], arrow(row));
			assertEquals(View.GONE, row.findViewById(R.id.waist).getVisibility());
		}
	}

	@Test
	public void tapEditsAndLongPressEditsOrDeletes() throws Exception
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		Readings.Reading latest = AppRun.reading(ann, "2024-02-01", 79000);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		ListView list = table(app, 2);

		// Tapping row 0 opens the edit form for the newest reading, 1 February.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Reading_Mode.EDIT, intent.getSerializableExtra("mode"));
		ReadingEditActivity edit = open(intent);
		View form = edit.getWindow().getDecorView();
		// In edit mode the title is the reading's date in local format rather than Add Reading.
		assertEquals(Utils.dateToLocalDate(edit, latest.date), edit.getSupportActionBar().getTitle());
		assertEquals("79.0", text(form, R.id.weight1Input));
		type(form, R.id.weight1Input, "78.5");
		click(form, R.id.editReadingButton);
		// Saving the edit brings up a dialog that must be confirmed before the update toast
		// appears.
		press(POSITIVE);
		assertEquals("Reading Updated", ShadowToast.getTextOfLatestToast());
		assertEquals(78500, Readings.getReading(latest.id).weight, 1e-9);
		// what the edit did not change stays
		assertEquals("Moderate", Readings.getReading(latest.id).activity);

		// A long press on row 1, the January reading, with choice 1 leads to the delete
		// confirmation checked next.
		AppRun.longPress(list, 1, 1);
		assertEquals("Delete Reading for " + Utils.dateToLocalDate(app, Utils.databaseDatetoDate("2024-01-01")) + "? This cannot be undone.",
				shadowOf(dialog()).getMessage());
		press(POSITIVE);
		// After the delete the table must refill, so table waits for one row.
		list = table(app, 1);
		assertNull(Readings.getReading(Utils.databaseDatetoDate("2024-01-01"), ann));

		// Choice 0 on the remaining row opens the edit form with that reading in the intent's
		// reading extra.
		AppRun.longPress(list, 0, 0);
		assertEquals(latest.id, ((Readings.Reading) shadowOf(app).getNextStartedActivity().getSerializableExtra("reading")).id);
	}

	private static String filterLabel(IxteMex app)
	{
		// Text of the label above the table that names the date range in force.
		return text(app.getWindow().getDecorView(), R.id.filterLabel);
	}

	@Test
	public void filterByDatesByTargetAndNoFilter() throws Exception
	{
		// Readings fall on the 1st of January to April, weighing 79500, 79000, 78500 and 78000.
		// Building the date by concatenation works only for one-digit months.
		for (int month = 1; month <= 4; month++)
			AppRun.reading(ann, "2024-0" + month + "-01", 80000 - month * 500);
		Targets.Target t = new Targets.Target();
		t.profileId = ann;
		t.name = "Feb";
		t.start = Utils.databaseDatetoDate("2024-02-01");
		t.end = Utils.databaseDatetoDate("2024-03-01");
		// The target has an end date of 1 March, so filtering by it shows 1 February to 1 March.
		t.hasEnd = true;
		t.targetType = "Weight";
		Targets.newTarget(t);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		table(app, 4);
		// With no filter, the range runs from the oldest reading to the newest.
		assertEquals("01 Jan - 01 Apr", filterLabel(app));

		menu(app, R.id.filterHistory);
		AlertDialog filter = dialog();
		click(filter.getWindow().getDecorView(), R.id.fromButton);
		// A 'from' date of 15 February (zero-based month 1) drops the January and February rows,
		// leaving 1 March and 1 April.
		AppRun.pickDate(2024, 1, 15);
		click(filter.getWindow().getDecorView(), R.id.toButton);
		AppRun.pickDate(2024, 3, 1);
		filter.getButton(POSITIVE).performClick();
		AppRun.idle();
		table(app, 2);
		assertEquals("15 Feb - 01 Apr", filterLabel(app));

		// a date picked and then cancelled leaves the range
		menu(app, R.id.filterHistory);
		click(dialog().getWindow().getDecorView(), R.id.fromButton);
		AppRun.pickDate(2024, 0, 20);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		menu(app, R.id.filterHistory);
		assertEquals(Utils.dateToLocalDate(app, Utils.databaseDatetoDate("2024-02-15")), text(dialog().getWindow().getDecorView(), R.id.fromButton));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		menu(app, R.id.filterHistory);
		filter = dialog();
		click(filter.getWindow().getDecorView(), R.id.fromButton);
		// 1 May is after the 'to' date of 1 April, so OK is refused with a toast and the table
		// goes back to the full range.
		AppRun.pickDate(2024, 4, 1);
		filter.getButton(POSITIVE).performClick();
		AppRun.idle();
		assertEquals("The 'from' date must be on or before the 'to' date", ShadowToast.getTextOfLatestToast());
		table(app, 4);
		assertEquals("01 Jan - 01 Apr", filterLabel(app));

		menu(app, R.id.filterHistory);
		filter = dialog();
		// Choosing the target radio unchecks the date radio, and the target's own dates become the
		// range.
		click(filter.getWindow().getDecorView(), R.id.targetRadio);
		assertFalse(((android.widget.RadioButton) filter.findViewById(R.id.timeRadio)).isChecked());
		filter.getButton(POSITIVE).performClick();
		AppRun.idle();
		table(app, 2);
		assertEquals("01 Feb - 01 Mar", filterLabel(app));

		menu(app, R.id.filterHistory);
		// The neutral button removes the filter altogether.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		table(app, 4);
		assertEquals("01 Jan - 01 Apr", filterLabel(app));
	}

	@Test
	public void clearReadingsEmptiesTheTable() throws Exception
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		AppRun.reading(ann, "2024-02-01", 79000);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		table(app, 2);

		menu(app, R.id.deleteHistory);
		// Confirms the clear-history prompt.
		press(POSITIVE);
		table(app, 0);
		assertNull(Readings.getLatestReading(ann));
	}

	@Test
	public void customiseChoosesTheColumnsAndCancelKeepsThem() throws Exception
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		table(app, 1);

		menu(app, R.id.customiseHistory);
		ListView choices = dialog().getListView();
		// Toggling item 1 and then cancelling must leave the header as it was.
		choices.performItemClick(null, 1, 1);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[Date, Weight, BMI]", AppRun.texts(app.findViewById(R.id.header)).toString());

		menu(app, R.id.customiseHistory);
		choices = dialog().getListView();
		// Item 0 (Weight) is switched off and items 1 (Waist) and 8 (W/H Ratio) on, while BMI
		// stays on. Date is not among the items and stays first.
		choices.performItemClick(null, 0, 0);
		choices.performItemClick(null, 1, 1);
		choices.performItemClick(null, 8, 8);
		press(POSITIVE);
		assertEquals("[Date, Waist, BMI, W/H Ratio]", AppRun.texts(app.findViewById(R.id.header)).toString());
		ListView list = table(app, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.weight).getVisibility());
		// The reading was seeded with only a weight, so its waist shows as 0.0 in metres.
		assertEquals("0.0m", text(row, R.id.waist));
		assertEquals(View.VISIBLE, row.findViewById(R.id.whr).getVisibility());
	}

	@Test
	public void sortByColumnAndOrderThenDefault() throws Exception
	{
		AppRun.reading(ann, "2024-01-01", 78000);
		AppRun.reading(ann, "2024-02-01", 80000);
		AppRun.reading(ann, "2024-03-01", 79000);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);

		menu(app, R.id.sort);
		View form = dialog().getWindow().getDecorView();
		((Spinner) form.findViewById(R.id.columnSpinner)).setSelection(1);
		((Spinner) form.findViewById(R.id.orderSpinner)).setSelection(0);
		press(POSITIVE);
		assertEquals("Weight", AppPreferences.getSortColumn(app));
		assertEquals("Ascending", AppPreferences.getSortOrder(app));
		ListView list = table(app, 3);
		// An ascending weight sort puts 78.0 first and 80.0 last, whatever the dates.
		assertEquals("78.0Kg", text(list.getAdapter().getView(0, null, list), R.id.weight));
		assertEquals("80.0Kg", text(list.getAdapter().getView(2, null, list), R.id.weight));

		menu(app, R.id.sort);
		// Neutral resets the sort to Date Descending, so the newest reading, 1 March at 79.0,
		// comes first.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Date", AppPreferences.getSortColumn(app));
		assertEquals("Descending", AppPreferences.getSortOrder(app));
		list = table(app, 3);
		assertEquals("79.0Kg", text(list.getAdapter().getView(0, null, list), R.id.weight));
	}
}
