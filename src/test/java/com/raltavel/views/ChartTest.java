/*
 * Checks the readings chart and the older Chart_Old view on one stored profile. Tests read the
 * plotted range, which holds x min, x max, y min and y max, where x is a date in milliseconds.
 * They also check the trend line's slope and start, and how the chart preferences change what is
 * plotted. Views are measured and drawn into a bitmap so drawing paths run, not only chart setup.
 */
package com.raltavel.views;

import static com.raltavel.AppRun.click;
import static com.raltavel.AppRun.dialog;
import static com.raltavel.AppRun.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.raltavel.AppPreferences;
import com.raltavel.AppRun;
import com.raltavel.IxteMex;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.activities.ChartFullscreenActivity;
import com.raltavel.objects.Readings;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartTest
{
	/**
	 * Id of the profile made in setUp, at height 1650 so BMI values come from 1.65 m.
	 */
	int ann;
	Context ctx;

	@Before
	public void setUp() throws Exception
	{
		AppRun.reset();
		ctx = AppRun.context();
		ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
	}

	private static double day(String date)
	{
		// A date as milliseconds in a double, the form the chart's x range uses.
		return Utils.databaseDatetoDate(date).getTime();
	}

	private static GraphicalView chartIn(View root)
	{
		ViewGroup container = (ViewGroup) root.findViewById(R.id.chartContainer);
		// Exactly one child is expected, so a redraw must replace the chart rather than add a
		// second.
		assertEquals(1, container.getChildCount());
		return (GraphicalView) container.getChildAt(0);
	}

	/** Lays the view out and draws it, as the screen would. */
	private static void draw(View view)
	{
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 400);
		view.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * All of ann's readings, ordered by date, within a span wide enough to hold every test date.
	 */
	private List<Readings.Reading> all()
	{
		return Readings.getReadingsForProfileListOrderedByDate(ann, Utils.databaseDatetoDate("2000-01-01"),
				Utils.databaseDatetoDate("2100-01-01"));
	}

	@Test
	public void chartSwitchShowsThePlotOfTheFilteredRange()
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		AppRun.reading(ann, "2024-01-11", 79000);
		AppRun.reading(ann, "2024-01-21", 78000);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		View screen = app.getWindow().getDecorView();

		click(screen, R.id.chartButton);
		ViewSwitcher switcher = (ViewSwitcher) screen.findViewById(R.id.viewSwitcher);
		assertEquals("chart", switcher.getCurrentView().getTag());
		GraphicalView chart = chartIn(screen);
		// Three readings give x from the first to the last date and y from 78 to 80 kg.
		assertArrayEquals(new double[] { day("2024-01-01"), day("2024-01-21"), 78, 80 }, chart.getRange(), 1e-9);
		draw(chart);

		click(screen, R.id.tableButton);
		assertEquals("table", switcher.getCurrentView().getTag());
	}

	@Test
	public void noReadingOrOneReadingStillDraws()
	{
		// With no readings the chart must still build and draw without failing.
		draw(new Chart().getView(ctx, all()));
		AppRun.reading(ann, "2024-01-01", 80000);
		Chart chart = new Chart();
		GraphicalView view = chart.getView(ctx, all());
		draw(view);
		assertEquals(0, chart.trendSlope, 0);
		assertEquals(80, chart.trendStart, 1e-9);
		// With one reading the trend is flat at its value, and the y minimum sits one below it: 79
		// + 1 = 80.
		assertEquals(80, view.getRange()[2] + 1, 1e-9);
	}

	@Test
	public void configureChartSetsAndRedrawsCancelKeeps()
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		AppRun.reading(ann, "2024-01-02", 70000);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		View screen = app.getWindow().getDecorView();
		click(screen, R.id.chartButton);
		GraphicalView before = chartIn(screen);

		// a saved plot past the free list falls back to Weight
		AppPreferences.setChartPlot("Upper Arm", 9, app);
		menu(app, R.id.configureChart);
		View form = dialog().getWindow().getDecorView();
		assertEquals(9, ((Spinner) form.findViewById(R.id.plotSpinner)).getCount());
		assertEquals(0, ((Spinner) form.findViewById(R.id.plotSpinner)).getSelectedItemPosition());
		((Spinner) form.findViewById(R.id.plotSpinner)).setSelection(4);
		((CheckBox) form.findViewById(R.id.trendCheck)).setChecked(false);
		((CheckBox) form.findViewById(R.id.legendCheck)).setChecked(false);
		// Cancel keeps the very same chart object, and the plot preference reads "Weight".
		AppRun.press(DialogInterface.BUTTON_NEGATIVE);
		assertSame(before, chartIn(screen));
		assertEquals("Weight", AppPreferences.getChartPlot(app));

		menu(app, R.id.configureChart);
		form = dialog().getWindow().getDecorView();
		((Spinner) form.findViewById(R.id.plotSpinner)).setSelection(4);
		((CheckBox) form.findViewById(R.id.trendCheck)).setChecked(false);
		((CheckBox) form.findViewById(R.id.legendCheck)).setChecked(false);
		// Position 4 is BMI. Unticking trend and legend is expected to clear entries 2 and 6 of
		// the stored configuration.
		AppRun.press(DialogInterface.BUTTON_POSITIVE);

		assertEquals("BMI", AppPreferences.getChartPlot(app));
		assertEquals(4, AppPreferences.getChartPlotIndex(app));
		Boolean[] config = AppPreferences.getDefaultChartConfiguration(app);
		assertEquals(false, config[2]);
		assertEquals(false, config[6]);
		GraphicalView after = chartIn(screen);
		assertNotSame(before, after);
		// BMI at 1.65 m: 70 / 1.65² = 25.71 and 80 / 1.65² = 29.38. A new chart object replaces
		// the old one.
		assertArrayEquals(new double[] { 25.71, 29.38 }, new double[] { after.getRange()[2], after.getRange()[3] }, 1e-9);
		draw(after);
	}

	@Test
	public void fullscreenShowsTheSameRange()
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		AppRun.reading(ann, "2024-02-01", 79000);
		AppRun.reading(ann, "2024-03-01", 77000);
		IxteMex app = AppRun.start().get();
		AppRun.tab(app, 1);
		click(app.getWindow().getDecorView(), R.id.chartButton);

		menu(app, R.id.fullscreen);
		Intent intent = shadowOf(app).getNextStartedActivity();
		ChartFullscreenActivity full = Robolectric.buildActivity(ChartFullscreenActivity.class, intent).setup().get();
		GraphicalView chart = chartIn(full.getWindow().getDecorView());
		// The fullscreen chart must match the tab's chart range, here March 1 back to January 1
		// and 77 to 80 kg.
		assertArrayEquals(chartIn(app.getWindow().getDecorView()).getRange(), chart.getRange(), 1e-9);
		assertArrayEquals(new double[] { day("2024-01-01"), day("2024-03-01"), 77, 80 }, chart.getRange(), 1e-9);
		draw(chart);
	}

	@Test
	public void plotValuesFollowThePlotAndUnit()
	{
		Readings.Reading r = AppRun.reading(ann, "2024-01-01", 63502.93);
		r.waist = 800;
		r.chest = 950;
		Readings.updateReading(r);
		// Each case gives the plot, weight unit, height unit and expected value. The weight
		// 63502.93 g is 63.5 kg, 140.0 lb and 10.0 st. The waist of 800 mm is 80.0 cm or 31.5 in,
		// and chest 950 shows as 0.95.
		Object[][] cases = { { "Weight", "Kg", "m", 63.5 }, { "Weight", "lb", "m", 140.0 }, { "Weight", "St", "m", 10.0 },
				{ "Waist", "Kg", "cm", 80.0 }, { "Waist", "Kg", "in", 31.5 }, { "Waist", "Kg", "ft", 2.0 },
				{ "Chest/Bust", "Kg", "m", 0.95 }, { "BMI", "Kg", "m", r.BMI }, { "BMR", "Kg", "m", r.BMR },
				{ "Avg Energy Expenditure", "Kg", "m", (double) r.HBE }, { "Body Fat", "Kg", "m", r.BF },
				{ "Waist-Height Ratio", "Kg", "m", 0.0 } };
		for (Object[] c : cases)
		{
			AppPreferences.setChartPlot((String) c[0], 0, ctx);
			AppPreferences.setWeightUnit((String) c[1], ctx);
			AppPreferences.setHeightUnit((String) c[2], ctx);
			double[] range = new Chart().getView(ctx, all()).getRange();
			// With one reading, the y minimum plus one equals the plotted value. The message names
			// the plot and units of a failing case.
			assertEquals(c[0] + " in " + c[1] + "/" + c[2], (Double) c[3], range[2] + 1, 1e-9);
		}
	}

	@Test
	public void trendLineFromKnownReadings()
	{
		AppRun.reading(ann, "2024-01-01", 80000);
		AppRun.reading(ann, "2024-01-02", 79000);
		AppRun.reading(ann, "2024-01-03", 78000);
		Chart chart = new Chart();
		chart.getView(ctx, all());
		// Readings 80, 79, 78 on consecutive days give a slope of -1 per day starting at 80.
		assertEquals(-1, chart.trendSlope, 1e-9);
		assertEquals(80, chart.trendStart, 1e-9);

		// a day without a reading carries the last value: 80, 80, 78
		Readings.deleteReading(Utils.databaseDatetoDate("2024-01-02"), ann);
		chart.getView(ctx, all());
		assertEquals(-1, chart.trendSlope, 1e-9);
		// Least squares over x = 0, 1, 2 with y = 80, 80, 78: the mean of y is 79⅓ and the slope
		// is (-⅔ - 1⅓) / 2 = -1. The start is 79⅓ + 1 = 80⅓.
		assertEquals(80 + 1.0 / 3, chart.trendStart, 1e-9);
	}

	@Test
	public void trendOverMoreThan84DaysIsTheLeastSquaresLine()
	{
		// 82, 80, 78 kg over 132 days: each day carries the last value (51 x 82, 80 x 80, 78)
		AppRun.reading(ann, "2024-01-10", 82000);
		AppRun.reading(ann, "2024-03-01", 80000);
		AppRun.reading(ann, "2024-05-20", 78000);
		Chart chart = new Chart();
		chart.getView(ctx, all());
		assertEquals(-0.0222381074, chart.trendSlope, 1e-9);
		assertEquals(82.2141717931, chart.trendStart, 1e-9);

		for (Readings.Reading r : all())
		{
			r.weight = 80000;
			Readings.updateReading(r);
		}
		chart.getView(ctx, all());
		// When every carried value is 80, the line is flat: slope 0, start 80.
		assertEquals(0, chart.trendSlope, 1e-9);
		assertEquals(80, chart.trendStart, 1e-9);
	}

	@Test
	public void oldChartPlotsTheChosenMeasureWithBMILinesOnItsAxis()
	{
		Readings.Reading r = AppRun.reading(ann, "2024-01-01", 80000);
		r.upperLeg = 550;
		Readings.updateReading(r);
		AppRun.reading(ann, "2024-01-02", 60000);
		List<Readings.Reading> readings = all();
		// Readings are reversed to newest first before being handed to setupChart.
		Collections.reverse(readings);
		Chart_Old chart = new Chart_Old(ctx, null);
		chart.setupChart(readings.toArray(new Readings.Reading[0]));
		Bitmap bitmap = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
		chart.layout(0, 0, 480, 400);
		chart.draw(new Canvas(bitmap));

		// 60 to 80 kg at 1.65 m holds the BMI 24.9 line, drawn in the BMI colour
		boolean bmiLine = false;
		for (int y = 0; y < 400; y++)
		{
			int c = bitmap.getPixel(300, y);
			// Scans one pixel column for any opaque pixel whose green exceeds both red and blue by
			// more than 40.
			bmiLine |= Color.alpha(c) > 0 && Color.green(c) > Color.red(c) + 40 && Color.green(c) > Color.blue(c) + 40;
		}
		assertTrue(bmiLine);

		AppPreferences.setChartPlot("Upper Leg", 0, ctx);
		// Only draw runs again after the plot preference changes, and maxValue is expected to
		// follow it.
		chart.draw(new Canvas(bitmap));
		// the top of the axis is 550 mm and its headroom
		assertEquals(556, chart.maxValue);
	}
}
