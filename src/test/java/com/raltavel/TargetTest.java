/*
 * Drives the Targets tab end to end on one stored profile. Helpers write targets straight through
 * Targets.newTarget, then the tests read them back through the list rows, the add and edit form,
 * long-press actions, and the details screen with its help and next/previous steps. Weights are in
 * grams and shown in kilograms: 80000 is shown as "80.0Kg". Height 1650 is the profile height that
 * BMI values are derived from.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.raltavel.activities.HelpActivity;
import com.raltavel.activities.TargetDetailsActivity;
import com.raltavel.activities.TargetEditActivity;
import com.raltavel.fragments.HelpFragment.HelpMode;
import com.raltavel.fragments.TargetEditFragment.Target_Mode;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Targets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TargetTest
{
	/**
	 * Id of the profile made in setUp; every target and reading in these tests belongs to it.
	 */
	int ann;

	@Before
	public void setUp() throws Exception
	{
		AppRun.reset();
		ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
	}


	/**
	 * Shifts today's date by the given number of days and formats it as a database date, so
	 * targets that must still be running stay current whenever the test runs. For example, -10
	 * gives the date ten days ago.
	 */
	private static String daysFromToday(int days)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return Utils.dateToDatabaseDate(c.getTime());
	}

	/**
	 * Stores a target for ann and returns it as read back, so the returned object carries its
	 * stored id. This relies on the newest target being last in getTargetsForProfileList. With no
	 * end date, end is set equal to start and length is -1. For a weight target, startBMI is
	 * derived from the start weight at height 1650.
	 */
	private Targets.Target target(String name, String type, int method, double start, double goal, String from, String to)
	{
		Targets.Target t = new Targets.Target();
		t.profileId = ann;
		t.name = name;
		t.targetType = type;
		t.targetTypeIndex = type.equals("BMI") ? 1 : 0;
		t.targetMethod = method;
		t.start = Utils.databaseDatetoDate(from);
		t.hasEnd = to != null;
		t.end = Utils.databaseDatetoDate(to != null ? to : from);
		t.length = to != null ? Utils.daysBetweenDates(t.start, t.end) : -1;
		if (type.equals("BMI"))
		{
			t.startBMI = start;
			t.targetBMI = goal;
		}
		else
		{
			t.startWeight = start;
			t.targetWeight = goal;
			t.startBMI = Utils.calculateBMI(start, 1650);
		}
		Targets.newTarget(t);
		List<Targets.Target> all = Targets.getTargetsForProfileList(ann);
		return all.get(all.size() - 1);
	}

	/**
	 * Switches to the third tab (index 2, "Targets") before looking for the list, since the list
	 * is only found once that tab is showing.
	 */
	private static ListView list(IxteMex app)
	{
		AppRun.tab(app, 2);
		return AppRun.list(app.getWindow().getDecorView());
	}

	/**
	 * Runs the editor through setup, then lets pending work run with AppRun.idle so the form
	 * fields are filled before the test reads them.
	 */
	private static TargetEditActivity edit(Intent intent)
	{
		TargetEditActivity edit = Robolectric.buildActivity(TargetEditActivity.class, intent).setup().get();
		AppRun.idle();
		return edit;
	}

	@Test
	public void listShowsEachTarget()
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		Readings.Reading latest = AppRun.reading(ann, "2024-01-20", 78000);
		// The end date 2024-01-31 is already past, so this row is expected to read "(Target
		// Ended)". Method 1 shows the amount to lose: 80000 - 75000 gives "5.0Kg".
		target("Lose", "Weight", 1, 80000, 75000, "2024-01-01", "2024-01-31");
		target("Weigh", "Weight", 2, 80000, 70000, "2024-01-01", daysFromToday(5));
		target("BMI", "BMI", 1, 29.38, 27.38, "2024-01-01", null);
		target("Have", "BMI", 2, 29.38, 25, "2024-01-01", null);
		IxteMex app = AppRun.start().get();
		ListView list = list(app);
		// One row per stored target; the two BMI targets have no end date and still appear.
		assertEquals(4, list.getCount());

		// Current is the latest reading, 78.0Kg. Left is current minus goal: 78 - 75 = 3.0 and 78
		// - 70 = 8.0. The duration of "Weigh" runs from 2024-01-01 to five days from today, so it
		// changes daily and is left unchecked (null). BMI rows compare the latest reading's BMI
		// with the goal, and open targets read "No Limit".
		String[][] rows = {
				{ "Lose (Target Ended)", "To lose 5.0Kg", "78.0Kg", "3.0Kg", "30 days" },
				{ "Weigh", "To weigh 70.0Kg", "78.0Kg", "8.0Kg", null },
				{ "BMI", "To lose 2.0 from my BMI", String.valueOf(latest.BMI), String.valueOf(Utils.roundNumber(latest.BMI - 27.38, 2)), "No Limit" },
				{ "Have", "To have a BMI of 25.0", String.valueOf(latest.BMI), String.valueOf(Utils.roundNumber(latest.BMI - 25, 2)), "No Limit" } };
		for (int i = 0; i < rows.length; i++)
		{
			// A null convertView makes the adapter build each row afresh, so rows are checked
			// without laying out or scrolling the list.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row, R.id.nameLabel));
			assertEquals(rows[i][1], text(row, R.id.targetLabel));
			assertEquals(rows[i][2], text(row, R.id.currentLabel));
			assertEquals(rows[i][3], text(row, R.id.leftabel));
			assertEquals(Utils.dateToLocalDate(app, Utils.databaseDatetoDate("2024-01-01")), text(row, R.id.startDate));
			if (rows[i][4] != null)
				assertEquals(rows[i][4], text(row, R.id.duration));
		}
	}

	@Test
	public void addTargetTakesItsStartFromTheReadingOnItsStartDate()
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		AppRun.reading(ann, "2024-01-20", 78000);
		IxteMex app = AppRun.start().get();
		list(app);
		click(app.getWindow().getDecorView(), R.id.addTargetButton);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Target_Mode.ADD, intent.getSerializableExtra("mode"));

		TargetEditActivity add = edit(intent);
		View form = add.getWindow().getDecorView();
		assertEquals("Add Target", add.getSupportActionBar().getTitle());
		type(form.findViewById(R.id.targetValue), R.id.weight1Input, "5");
		click(form, R.id.startButton);
		// The month argument is zero-based, as in Calendar: 0 is January, so this is 2024-01-01.
		AppRun.pickDate(2024, 0, 1);
		// The end box starts unticked and is expected to tick itself once an end date is picked.
		assertFalse(((CheckBox) form.findViewById(R.id.endCheck)).isChecked());
		click(form, R.id.endButton);
		AppRun.pickDate(2024, 1, 1);
		assertTrue(((CheckBox) form.findViewById(R.id.endCheck)).isChecked());
		click(form, R.id.targetButton);

		assertTrue(add.isFinishing());
		Targets.Target t = Targets.getTargetsForProfileList(ann).get(0);
		// A blank name is saved as "No Name". Typing 5 with method 1 stores a target of 80000 -
		// 5000 = 75000. The start of 80000 is the reading dated 2024-01-01, and length is 31, the
		// days from Jan 1 to Feb 1.
		assertEquals("No Name", t.name);
		assertEquals(1, t.targetMethod);
		assertEquals(80000, t.startWeight, 1e-9);
		assertEquals(75000, t.targetWeight, 1e-9);
		assertEquals(Utils.calculateBMI(75000, 1650), t.targetBMI, 1e-9);
		assertTrue(t.hasEnd);
		assertEquals(31, t.length);

		// The same ADD intent opens a fresh, empty form for a second target.
		add = edit(intent);
		form = add.getWindow().getDecorView();
		type(form, R.id.targetName, "Late");
		((Spinner) form.findViewById(R.id.targetHaveSpinner)).setSelection(1);
		AppRun.idle();
		assertEquals(0, ((ViewFlipper) form.findViewById(R.id.flipper)).getDisplayedChild());
		type(form, R.id.singleInput, "24");
		((RadioButton) form.findViewById(R.id.haveRadio)).setChecked(true);
		click(form, R.id.startButton);
		AppRun.pickDate(2024, 2, 1);
		click(form, R.id.endButton);
		AppRun.pickDate(2024, 1, 1);
		click(form, R.id.targetButton);
		// A start of March 1 after an end of February 1 is refused with a toast: the form stays
		// open and no second target is stored.
		assertEquals("Start date must be before end date", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(1, Targets.getTargetsForProfileList(ann).size());

		((CheckBox) form.findViewById(R.id.endCheck)).setChecked(false);
		// Unticking the end box relabels the end button, and the next save goes through with no
		// end date, so length is -1.
		assertEquals("No End Date", text(form, R.id.endButton));
		click(form, R.id.targetButton);
		t = Targets.getTargetsForProfileList(ann).get(1);
		assertEquals("Late", t.name);
		assertEquals("BMI", t.targetType);
		assertEquals(2, t.targetMethod);
		// No reading falls on 2024-03-01. The stored start is 78000, the weight of the 2024-01-20
		// reading. The target weight is derived from BMI 24 at height 1650.
		assertEquals(78000, t.startWeight, 1e-9);
		assertEquals(24, t.targetBMI, 1e-9);
		assertEquals(Utils.BMItoWeight(24, 1650), t.targetWeight, 1e-9);
		assertEquals(-1, t.length);
	}

	@Test
	public void longPressEditsOrDeletes()
	{
		// Only one reading exists, so "Spring" starts from 80000 and its goal of 75000 shows as
		// 5.0 in the form.
		AppRun.reading(ann, "2024-01-01", 80000);
		Targets.Target t = target("Spring", "Weight", 1, 80000, 75000, "2024-01-01", "2024-03-01");
		target("Lean", "BMI", 2, 29.38, 25, "2024-01-01", null);
		IxteMex app = AppRun.start().get();
		ListView list = list(app);

		// a BMI target fills its number field alone
		AppRun.longPress(list, 1, 0);
		// Long-pressing row 1 with choice 0 opens the editor for the BMI target. Its goal fills
		// singleInput, and the weight field stays empty.
		View bmiForm = edit(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView();
		assertEquals("25.0", text(bmiForm, R.id.singleInput));
		assertEquals("", text(bmiForm.findViewById(R.id.targetValue), R.id.weight1Input));

		AppRun.longPress(list, 0, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Target_Mode.EDIT, intent.getSerializableExtra("mode"));
		TargetEditActivity edit = edit(intent);
		View form = edit.getWindow().getDecorView();
		assertEquals("Edit Target - Spring", edit.getSupportActionBar().getTitle());
		assertEquals("Spring", text(form, R.id.targetName));
		// For a lose target the form shows the amount to lose: 80000 - 75000 = 5.0.
		assertEquals("5.0", text(form.findViewById(R.id.targetValue), R.id.weight1Input));
		assertEquals(Utils.dateToLocalDate(edit, t.end), text(form, R.id.endButton));
		assertEquals("Update Target", text(form, R.id.targetButton));
		type(form, R.id.targetName, "Summer");
		type(form.findViewById(R.id.targetValue), R.id.weight1Input, "8");
		click(form, R.id.targetButton);
		// Typing 8 with method 1 saves a target weight of 80000 - 8000 = 72000, read back by the
		// stored id.
		Targets.Target saved = Targets.getTarget(t.id);
		assertEquals("Summer", saved.name);
		assertEquals(72000, saved.targetWeight, 1e-9);

		AppRun.longPress(list, 0, 1);
		// Choice 1 on row 0 opens a confirm dialog. Accepting it removes "Spring" from both the
		// list and storage, leaving "Lean".
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getCount());
		assertEquals("Lean", Targets.getTargetsForProfileList(ann).get(0).name);
	}

	/**
	 * Clicks the row at position and builds the activity from the intent it started.
	 * getChildAt(position) matches the position only while the list is unscrolled, which holds for
	 * these short lists.
	 */
	private TargetDetailsActivity details(IxteMex app, ListView list, int position)
	{
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(TargetDetailsActivity.class, intent).setup().get();
	}

	@Test
	public void detailsOfARunningTargetAndItsHelp()
	{
		AppRun.reading(ann, daysFromToday(-10), 80000);
		Readings.Reading now = AppRun.reading(ann, daysFromToday(0), 78000);
		Readings.Reading first = Readings.getOldestReading(ann);
		// "Run" spans from ten days ago to nine days ahead, and the readings fall on its first day
		// and today.
		target("Run", "Weight", 1, 80000, 75000, daysFromToday(-10), daysFromToday(9));
		// "Flat" starts at the current weight, so nothing has been lost. "Today" starts today, so
		// no days have passed. Both are checked at the end.
		target("Flat", "Weight", 1, 78000, 75000, daysFromToday(-10), daysFromToday(9));
		target("Today", "Weight", 1, 80000, 75000, daysFromToday(0), daysFromToday(9));
		IxteMex app = AppRun.start().get();
		ListView list = list(app);
		TargetDetailsActivity details = details(app, list, 0);
		View v = details.getWindow().getDecorView();

		assertEquals("Run", details.getSupportActionBar().getTitle());
		// Worked values for "Run": lost 80 - 78 = 2.0 and remaining 78 - 75 = 3.0. The average is
		// 2.0 over 10 days = 0.2 a day. Required is 3.0 over the 9 days left, 0.33 a day. The end
		// estimate is 78 - 0.2 × 9 = 76.2. The time till target is 3.0 / 0.2 = 15 days. The length
		// is 19 days.
		String[][] expected = { { "startWeight", "80.0Kg" }, { "targetWeight", "75.0Kg" }, { "currentWeight", "78.0Kg" },
				{ "lostWeight", "2.0Kg" }, { "remainingWeight", "3.0Kg" }, { "avgLossWeight", "0.2Kg" },
				{ "requiredWeight", "0.33Kg" }, { "endEstWeight", "76.2Kg" }, { "tillTarget", "15 Days" },
				{ "remainingTime", "9 Days" }, { "length", "19 Days" },
				{ "currentBMI", String.valueOf(now.BMI) }, { "lostBMI", String.valueOf(Utils.roundNumber(first.BMI - now.BMI, 2)) } };
		// Each view is looked up by its id name, which also serves as the assertion message, so a
		// failure names the field.
		for (String[] e : expected)
			assertEquals(e[0], e[1], text(v, details.getResources().getIdentifier(e[0], "id", details.getPackageName())));

		menu(details, R.id.targetHelp);
		Intent help = shadowOf(details).getNextStartedActivity();
		assertEquals(HelpMode.TARGET, help.getSerializableExtra("mode"));
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		// TARGET help mode is expected to show the flipper's second child.
		assertEquals(1, ((ViewFlipper) helpScreen.findViewById(R.id.flipper)).getDisplayedChild());

		// no change since the start, or a start today, gives no pace
		for (int i = 1; i <= 2; i++)
			assertEquals("Never", text(details(app, list, i).getWindow().getDecorView(), R.id.tillTarget));
	}

	@Test
	public void detailsOfEndedAndOpenTargets()
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		AppRun.reading(ann, "2024-01-11", 77000);
		// An ended target spanning 20 days: 3 kg was lost between the two readings.
		target("Ended", "Weight", 1, 80000, 75000, "2024-01-01", "2024-01-21");
		target("Open", "Weight", 2, 80000, 70000, "2024-01-01", null);
		IxteMex app = AppRun.start().get();
		ListView list = list(app);

		View v = details(app, list, 0).getWindow().getDecorView();
		assertEquals("Target Ended", text(v, R.id.remainingTime));
		// The pace divides the loss by the target's 20-day length, not by the 10 days between
		// readings: 3.0 / 20 = 0.15. Once ended, required pace and time till target read "N/A".
		assertEquals("0.15Kg", text(v, R.id.avgLossWeight));
		assertEquals("N/A", text(v, R.id.requiredWeight));
		assertEquals("N/A", text(v, R.id.tillTarget));
		assertEquals("20 Days", text(v, R.id.length));

		v = details(app, list, 1).getWindow().getDecorView();
		assertEquals("No End Date Set", text(v, R.id.to));
		assertEquals("N/A", text(v, R.id.length));
		assertEquals("N/A", text(v, R.id.endEstWeight));
		// With no end date, length and end estimate read "N/A". Remaining is 77 - 70 = 7.0.
		assertEquals("7.0Kg", text(v, R.id.remainingWeight));
		int days = Utils.daysBetweenDates(Utils.databaseDatetoDate("2024-01-01"), new Date());
		// An open target divides the 3000 g lost by the days from its start to today, truncated to
		// whole grams before formatting.
		assertEquals(Utils.baseToWeight((int) (3000.0 / days), app), text(v, R.id.avgLossWeight));
	}

	@Test
	public void detailsStepToTheNextAndPreviousTarget()
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		target("A", "Weight", 2, 80000, 75000, "2024-01-01", null);
		target("B", "Weight", 2, 80000, 72000, "2024-01-01", "2024-02-01");
		target("C", "Weight", 2, 80000, 70000, "2024-01-01", null);
		IxteMex app = AppRun.start().get();
		TargetDetailsActivity details = details(app, list(app), 0);
		View v = details.getWindow().getDecorView();

		String bEnd = Utils.dateToLocalDate(app, Utils.databaseDatetoDate("2024-02-01"));
		// Next, Next, Next at the last (stays), Previous
		int[] steps = { R.id.nextTarget, R.id.nextTarget, R.id.nextTarget, R.id.previousTarget };
		// Each step's expected title, target weight and end. Stepping past C leaves it showing,
		// and Previous goes back to B.
		String[][] shown = { { "B", "72.0Kg", bEnd }, { "C", "70.0Kg", "No End Date Set" },
				{ "C", "70.0Kg", "No End Date Set" }, { "B", "72.0Kg", bEnd } };
		for (int i = 0; i < steps.length; i++)
		{
			menu(details, steps[i]);
			assertEquals(shown[i][0], details.getSupportActionBar().getTitle());
			assertEquals(shown[i][1], text(v, R.id.targetWeight));
			assertEquals(shown[i][2], text(v, R.id.to));
		}
	}
}
