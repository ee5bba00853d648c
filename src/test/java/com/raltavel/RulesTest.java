/*
 * Checks the app's rules mostly through Utils and AppPreferences, driving only the profile tab and
 * one header view. It covers unit conversion to and from base grams and millimetres, the BMI, BMR,
 * body-fat and waist-ratio formulas, and age. It also covers BMI bands, sorting by the saved
 * preference, whole-day date comparison, and how column choices move between the free and pro
 * layouts. Preferences are written through ctx, which setUp takes after resetting AppRun.
 */
package com.raltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.raltavel.fragments.ProfileFragment;
import com.raltavel.objects.Readings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	Context ctx;

	@Before
	public void setUp() throws Exception
	{
		AppRun.reset();
		ctx = AppRun.context();
	}

	@Test
	public void weightUnitsBothWays()
	{
		AppPreferences.setWeightUnit("Kg", ctx);
		// Base weight is in grams: 72.5 Kg → 72500. The second argument, 9, has no effect in Kg.
		assertEquals(72500, Utils.weightToBase(72.5, 9, ctx), 1e-9);
		assertEquals("72.5Kg", Utils.baseToWeight(72500, ctx));
		AppPreferences.setWeightUnit("lb", ctx);
		// One pound is 453.59237 g, so 100 lb → 45359.237.
		assertEquals(45359.237, Utils.weightToBase(100, 0, ctx), 1e-6);
		assertEquals("100.0lb", Utils.baseToWeight(45359.237, ctx));
		AppPreferences.setWeightUnit("St", ctx);
		// Stones take (stones, pounds): 11 St 4 lb = 11 × 14 + 4 = 158 lb.
		assertEquals(158 * 453.59237, Utils.weightToBase(11, 4, ctx), 1e-6);
		assertEquals("11St 4.0lb", Utils.baseToWeight(158 * 453.59237, ctx));
		// 10 St 13.7 lb rolls over to the next whole stone
		assertEquals("11St 0.0lb", Utils.baseToWeight(153.7 * 453.59237, ctx));
		// baseToWeightDouble agrees with the rolled-over text and gives 11 whole stones.
		assertEquals(11, Utils.baseToWeightDouble(153.7 * 453.59237, ctx)[0], 0);
		AppPreferences.setWeightUnit("oz", ctx);
		// An unknown unit converts any weight to 0.
		assertEquals(0, Utils.weightToBase(10, 0, ctx), 0);
	}

	@Test
	public void heightUnitsBothWays()
	{
		AppPreferences.setHeightUnit("m", ctx);
		assertEquals(1750, Utils.heightToBase(1.75, 0, ctx), 1e-9);
		assertEquals("1.75m", Utils.baseToHeight(1750, ctx));
		AppPreferences.setHeightUnit("cm", ctx);
		assertEquals(1750, Utils.heightToBase(175, 0, ctx), 1e-9);
		assertEquals("175.0cm", Utils.baseToHeight(1750, ctx));
		AppPreferences.setHeightUnit("in", ctx);
		// One inch is 25.4 mm.
		assertEquals(254, Utils.heightToBase(10, 0, ctx), 1e-9);
		assertEquals("10.0in", Utils.baseToHeight(254, ctx));
		AppPreferences.setHeightUnit("ft", ctx);
		// Feet take (feet, inches): 5 ft 11 in = 71 in × 25.4 = 1803.4 mm.
		assertEquals(1803.4, Utils.heightToBase(5, 11, ctx), 1e-9);
		assertEquals("5ft 11.0in", Utils.baseToHeight(1803.4, ctx));
		assertEquals(5, Utils.baseToHeightDouble(1803.4, ctx)[0], 0);
		assertEquals(11, Utils.baseToHeightDouble(1803.4, ctx)[1], 1e-9);
	}

	@Test
	public void bmiBmrAndBodyFatFormulas()
	{
		assertEquals(22.857, Utils.calculateBMI(70000, 1750), 0.001);
		// A zero height gives 0 rather than dividing by zero.
		assertEquals(0, Utils.calculateBMI(70000, 0), 0);
		assertEquals(1436, Utils.calculateBMR(70000, 1650, "Female", 40), 1e-9);
		assertEquals(1858, Utils.calculateBMR(80000, 1800, "Male", 30), 1e-9);
		// A gender other than Female or Male gives a BMR of 0.
		assertEquals(0, Utils.calculateBMR(80000, 1800, "Other", 30), 0);
		// These fit 1.2 × 25 + 0.23 × 40 − 5.4 = 33.8 for a woman, and 10.8 less, 23.0, for a man.
		assertEquals(33.8, Utils.calculateBF(25, "Female", 40), 1e-9);
		assertEquals(23.0, Utils.calculateBF(25, "Male", 40), 1e-9);
		// By the same pattern, 1.2 × 5 − 10.8 − 5.4 would be below zero, and 0 is expected.
		assertEquals(0, Utils.calculateBF(5, "Male", 0), 0);
		// Waist over height: 875 / 1750 = 0.5.
		assertEquals(0.5, Utils.calculateWHR(875, 1750), 1e-9);
	}

	@Test
	public void ageCountsTheBirthdayAsCompleted()
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		assertEquals(30, Utils.getAge(c.getTime()));
		// One day later the 30th birthday has not yet come, so the age is 29.
		c.add(Calendar.DATE, 1);
		assertEquals(29, Utils.getAge(c.getTime()));
	}

	@Test
	public void bmiBandsOnTheProfileTab()
	{
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		Readings.Reading r = AppRun.reading(ann, "2024-01-01", 70000);
		IxteMex app = AppRun.start().get();
		ProfileFragment tab = (ProfileFragment) app.getSupportFragmentManager().findFragmentByTag("profile");
		Object[][] bands = { { 15.99, "Severely Underweight" }, { 16.0, "Underweight" }, { 18.5, "Normal" },
				{ 24.99, "Normal" }, { 25.0, "Overweight" }, { 30.0, "Obese" }, { 35.0, "Severely Obese" },
				{ 40.0, "Severely Obese" }, { 40.01, "Morbidly Obese" } };
		// Each BMI is saved and the tab re-read through setup. The pairs pin the band edges: 16,
		// 18.5, 25, 30 and 35 each start a band, and 40 is still Severely Obese while 40.01 is
		// not.
		for (Object[] band : bands)
		{
			r.BMI = (Double) band[0];
			Readings.updateReading(r);
			tab.setup();
			assertEquals(band[0] + " (" + band[1] + ")", ((TextView) app.findViewById(R.id.BMIView)).getText().toString());
		}
	}

	@Test
	public void sortLabelsMapToTheirColumns()
	{
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		String[] labels = ctx.getResources().getStringArray(R.array.historySortPro);
		// Column names in the same order as the historySortPro labels, with the date at index 0.
		String[] columns = { "date", "weight", "waist", "hip", "neck", "chest", "upperLeg", "lowerLeg", "upperArm", "BMI",
				"BMR", "HBE", "BF", "WHR" };
		AppPreferences.setSortOrder("Ascending", ctx);
		for (int i = 0; i < labels.length; i++)
		{
			Readings.deleteAllReadingsForProfile(ann);
			// only the labelled column puts the later reading first
			for (int later = 0; later < 2; later++)
			{
				ContentValues v = new ContentValues();
				v.put("profileId", ann);
				v.put("date", later == 1 ? "2024-01-02" : "2024-01-01");
				// For the labelled column the later reading gets 1 and the earlier 2, and every
				// other column is the reverse. An ascending sort therefore puts the later reading
				// first only when it sorts by that column. Column 0, the date, is never written
				// here, so the date label expects the earlier reading first.
				for (int c = 1; c < columns.length; c++)
					v.put(columns[c], (c == i) == (later == 1) ? 1 : 2);
				Globals.dbHelper.getWritableDatabase().insert("readings", null, v);
			}
			AppPreferences.setSortColumn(labels[i], ctx);
			Cursor c = Readings.getReadingsForProfileCursor(ann, Utils.databaseDatetoDate("2024-01-01"),
					Utils.databaseDatetoDate("2024-01-02"), ctx);
			c.moveToFirst();
			assertEquals(labels[i], i == 0 ? "2024-01-01" : "2024-01-02", c.getString(c.getColumnIndex("date")));
			c.close();
		}
		AppPreferences.setSortOrder("Descending", ctx);
		// An unknown column label is expected to fall back to the date, here descending, which
		// puts 2 January first.
		AppPreferences.setSortColumn("Unknown", ctx);
		Cursor c = Readings.getReadingsForProfileCursor(ann, Utils.databaseDatetoDate("2024-01-01"),
				Utils.databaseDatetoDate("2024-01-02"), ctx);
		c.moveToFirst();
		assertEquals("2024-01-02", c.getString(c.getColumnIndex("date")));
		c.close();
	}

	@Test
	public void dateRangeComparesWholeDays()
	{
		Calendar morning = Calendar.getInstance();
		morning.set(2024, 2, 1, 8, 0);
		Calendar evening = Calendar.getInstance();
		evening.set(2024, 2, 1, 20, 0);
		// The time of day is ignored: 20:00 and 08:00 on 1 March compare equal.
		assertEquals(0, Utils.compareDates(evening.getTime(), morning.getTime()));
		assertEquals(1, Utils.compareDates(Utils.databaseDatetoDate("2024-03-02"), morning.getTime()));
		assertEquals(-1, Utils.compareDates(Utils.databaseDatetoDate("2023-12-31"), morning.getTime()));
		assertEquals(1, Utils.compareDates(Utils.databaseDatetoDate("2024-04-01"), evening.getTime()));
	}

	@Test
	public void freeAndProColumnLayouts()
	{
		// The pro layout has 13 columns to choose from; setting indexes 4 and 12 shows Chest/Bust
		// and W/H Ratio.
		boolean[] pro = new boolean[13];
		pro[4] = true;
		pro[12] = true;
		// Globals.version is shared static state read by the preferences and the header, so it is
		// set before each of those calls.
		Globals.version = Globals.VERSION.PRO;
		AppPreferences.setDefaultHistoryColumns(pro, ctx);
		HistoryTableHeader header = new HistoryTableHeader(ctx, null);
		assertEquals("[Date, Chest/Bust, W/H Ratio]", AppRun.texts(header).toString());

		Globals.version = Globals.VERSION.FREE;
		// The free layout has 9 columns. The pro W/H Ratio choice carries over as free index 8,
		// and Chest/Bust has no free column.
		boolean[] free = AppPreferences.getDefaultHistoryColumns(ctx);
		assertEquals(9, free.length);
		assertTrue(free[8]);
		header.update(ctx);
		assertEquals("[Date, W/H Ratio]", AppRun.texts(header).toString());

		free[4] = true;
		// Once saved from the free layout, free indexes 4 and 8 come back in pro as 8 and 12, and
		// the pro-only Chest/Bust at 4 is cleared.
		AppPreferences.setDefaultHistoryColumns(free, ctx);
		Globals.version = Globals.VERSION.PRO;
		boolean[] back = AppPreferences.getDefaultHistoryColumns(ctx);
		assertFalse(back[4]);
		assertTrue(back[8]);
		assertTrue(back[12]);
	}
}
