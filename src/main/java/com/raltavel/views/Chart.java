/*
 * Builds an AChartEngine time chart of one reading measure chosen in AppPreferences, optionally
 * with a least-squares trend line. getView walks day by day from the first reading's date to the
 * last, adding a rounded point for each reading in the selected unit and, when the trend option is
 * on, adding to running sums kept in the instance fields. calculateTrend turns those sums into
 * trendSlope and trendStart, which getView then uses to plot one trend point per day. The sums are
 * shared between the two methods, so getView clears them before each build.
 */
package com.raltavel.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.raltavel.AppPreferences;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.objects.Readings;

import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The chart class is used to configure and plot info on the chart.
 * 
 * 
 */
public class Chart {

	/**
	 * Running regression sums, with x the day index counted from the first reading and y the
	 * plotted value; calculateTrend rescales sumXY and sumXSquared in place, so their meaning
	 * differs before and after it runs.
	 */
	double sumXY = 0;
	double sumXTimesSumY = 0;
	double sumY = 0;
	double sumX = 0;
	double sumXSquared = 0;
	double sumXSquaredOfSums = 0;
	double slopeTimesSumX = 0;
	/**
	 * Slope per day and the trend value at day index 0, both written by calculateTrend.
	 */
	double trendSlope;
	double trendStart;

	/**
	 * Returns a configured chart view object based on readings and preferences.
	 * 
	 * @param context
	 * 
	 * @param readings
	 *            Readings used to plot.
	 * 
	 * @return chartView
	 */
	public GraphicalView getView(Context context,
			List<Readings.Reading> readings) {
		// Clearing first matters because calculateTrend multiplies sums in place; without it a
		// second getView on the same Chart would build on the previous chart's totals.
		sumXY = 0;
		sumXTimesSumY = 0;
		sumY = 0;
		sumX = 0;
		sumXSquared = 0;
		sumXSquaredOfSums = 0;
		slopeTimesSumX = 0;
		trendSlope = 0;
		trendStart = 0;

		String plot = AppPreferences.getChartPlot(context);
		// Entries used below: 0 and 1 show the X and Y grids, 2 turns on the trend line, 4 draws
		// filled point markers, 5 shows zoom buttons and 6 shows the legend.
		Boolean[] chartConfiguration = AppPreferences
				.getDefaultChartConfiguration(context);
		TimeSeries plotSeries = new TimeSeries(plot);
		TimeSeries trendSeries = new TimeSeries("Trend");

		// Loop through reading and fill plot series
		Calendar inc;
		int days;
		if (readings != null && readings.size() > 0) {
			Readings.Reading firstReading = readings.get(0);
			Readings.Reading lastReading = readings.get(readings.size() - 1);
			// Counts both ends, so with readings on the 1st and 3rd of a month days is 3 and the
			// day indexes run 0, 1, 2.
			days = Utils.daysBetweenDates(firstReading.date,
					lastReading.date) + 1;
			int readingIndex = 0;

			inc = Calendar.getInstance();
			inc.setTime(firstReading.date);
			int day = 0;
			// Each pass moves the calendar one day and consumes at most one reading, the one whose
			// date falls on that calendar day; the loop stops after the last day or the last
			// reading.
			while (day < days && readingIndex < readings.size()) {
				Readings.Reading r = readings.get(readingIndex);

				if (Utils.daysBetweenDates(inc.getTime(), r.date) == 0) {

					if (plot.equals("Weight")) {
						// Any weight unit other than St goes through Utils.baseToWeightDouble, and
						// only its first element is plotted.
						if (!AppPreferences.getWeightUnit(context).equals(
								"St")) {
							plotSeries.add(
									r.date,
									Utils.roundNumber(
											Utils.baseToWeightDouble(r.weight,
													context)[0], 2));
						} else {
							// convert to stones
							double v = ((r.weight * .00220462262) / 14f);
							// For example 63500 × 0.00220462262 / 14 ≈ 9.9995, plotted as 10.0
							// after rounding to two places.
							plotSeries.add(r.date, Utils.roundNumber(v, 2));
						}

					}
					// Length measures use the first element of Utils.baseToHeightDouble, matching
					// the height unit named in the Y title below.
					if (plot.equals("Waist")) {
						plotSeries
								.add(r.date, Utils.roundNumber(
										Utils.baseToHeightDouble(r.waist,
												context)[0], 2));
					}
					if (plot.equals("Hip")) {
						plotSeries.add(r.date, Utils.roundNumber(
								Utils.baseToHeightDouble(r.hip, context)[0], 2));
					}
					if (plot.equals("Neck")) {
						plotSeries
								.add(r.date, Utils.roundNumber(
										Utils.baseToHeightDouble(r.neck,
												context)[0], 2));
					}
					if (plot.equals("Chest/Bust")) {
						plotSeries
								.add(r.date, Utils.roundNumber(
										Utils.baseToHeightDouble(r.chest,
												context)[0], 2));
					}
					if (plot.equals("Upper Leg")) {
						plotSeries.add(r.date, Utils.roundNumber(
								Utils.baseToHeightDouble(r.upperLeg, context)[0], 2));
					}
					if (plot.equals("Lower Leg")) {
						plotSeries
								.add(r.date, Utils.roundNumber(
										Utils.baseToHeightDouble(r.lowerLeg,
												context)[0], 2));
					}
					if (plot.equals("Upper Arm")) {
						plotSeries
								.add(r.date, Utils.roundNumber(
										Utils.baseToHeightDouble(r.upperArm,
												context)[0], 2));
					}
					// These derived measures are plotted as stored, only rounded to two places.
					if (plot.equals("BMI")) {
						plotSeries.add(r.date, Utils.roundNumber(r.BMI, 2));
					}
					if (plot.equals("BMR")) {
						plotSeries.add(r.date, Utils.roundNumber(r.BMR, 2));
					}
					if (plot.equals("Avg Energy Expenditure")) {
						plotSeries.add(r.date, Utils.roundNumber(r.HBE, 2));
					}
					if (plot.equals("Body Fat")) {
						plotSeries.add(r.date, Utils.roundNumber(r.BF, 2));
					}
					if (plot.equals("Waist-Height Ratio")) {
						plotSeries.add(r.date, Utils.roundNumber(r.WHR, 2));
					}
					// Moving on only after a match keeps a reading for a later day waiting until
					// the calendar reaches its date.
					readingIndex++;
				}

				// Days without a reading reuse the last plotted value.
				if (chartConfiguration[2]) {
					// getY(readingIndex - 1) is the newest point added, so at least one point must
					// exist by this day; with values 80 on day 0 and 78 on day 2, day 1 adds 80 to
					// the sums.
					sumXY = sumXY
							+ (plotSeries.getY(readingIndex - 1) * day);
					sumY = sumY + (plotSeries.getY(readingIndex - 1));
					sumX = sumX + day;
					sumXSquared = sumXSquared + (Math.pow(day, 2));
				}

				// Calendar and day index advance together so inc always holds the date of day
				// index day.
				inc.add(Calendar.DATE, 1);
				day++;
			}

			// Runs once after the loop because the slope needs the complete sums.
			if (chartConfiguration[2]) {

				// add trend line points.
				inc.setTime(firstReading.date);

				// days serves as the sample count n, which matches the summed days when the loop
				// reached every day index.
				calculateTrend(days);
				// One trend point per day from the first date, including days with no reading, so
				// the line spans the same dates as the plot.
				for (day = 0; day < days; day++) {
					trendSeries.add(inc.getTime(), trendStart
							+ trendSlope * day);
					inc.add(Calendar.DATE, 1);
				}
			}
		}

		// Create XY Multiple Series by adding each of the TimeSeries. These
		// will get rendered separately and allow for different colors, etc.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// The plot series is added first so it pairs with plotrenderer, the first renderer added;
		// the trend series pairs with trendRenderer by the same order.
		dataset.addSeries(plotSeries);

		if (chartConfiguration[2]) {
			dataset.addSeries(trendSeries);
		}

		// Configures the plot points
		XYSeriesRenderer plotrenderer = new XYSeriesRenderer();
		plotrenderer.setColor(context.getResources().getColor(
				R.color.chart_plot));
		if (chartConfiguration[4]) {
			plotrenderer.setPointStyle(PointStyle.CIRCLE);
			plotrenderer.setFillPoints(true);
		}

		// Configures the trend line for the plot
		XYSeriesRenderer trendRenderer = new XYSeriesRenderer();

		// Configures the entire chart
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.addSeriesRenderer(plotrenderer);

		if (chartConfiguration[2]) {
			mRenderer.addSeriesRenderer(trendRenderer);
		}

		mRenderer.setAntialiasing(true);

		mRenderer.setLabelsColor(Color.BLACK);
		// Alpha 0 makes the background and margins transparent, so the hosting view shows through.
		mRenderer.setBackgroundColor(Color.argb(0, 1, 1, 1));
		mRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		mRenderer.setAxesColor(Color.GRAY);

		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setAxisTitleTextSize(20);
		mRenderer.setLabelsTextSize(16);
		// AChartEngine takes margins as top, left, bottom, right; the wide left margin fits the
		// right-aligned Y labels.
		mRenderer.setMargins(new int[] { 5, 50, 10, 5 });

		// Only weight and the seven length measures get a unit in the Y title; other measures show
		// their name alone.
		if (plot.equals("Weight")) {
			mRenderer.setYTitle(plot + " ("
					+ AppPreferences.getWeightUnit(context) + ")");
		} else if (plot.equals("Waist") || plot.equals("Hip")
				|| plot.equals("Neck") || plot.equals("Chest/Bust")
				|| plot.equals("Upper Leg") || plot.equals("Lower Leg")
				|| plot.equals("Upper Arm")) {
			mRenderer.setYTitle(plot + " ("
					+ AppPreferences.getHeightUnit(context) + ")");
		} else {
			mRenderer.setYTitle(plot);
		}

		
		mRenderer.setShowGridX(chartConfiguration[0]);
		mRenderer.setShowGridY(chartConfiguration[1]);
		mRenderer.setZoomButtonsVisible(chartConfiguration[5]);
		if (chartConfiguration[6]) {
			mRenderer.setShowLegend(true);
		} else {
			mRenderer.setShowLegend(false);
		}

		mRenderer.setFitLegend(true);

		// Sets range for chart, uses the main plot points to determine min, max
		// values.
		double[] range = new double[] { plotSeries.getMinX(),
				plotSeries.getMaxX(), plotSeries.getMinY(),
				plotSeries.getMaxY() };
		// The range is taken from the plot series only, so trend points beyond the readings'
		// lowest or highest Y start outside the visible area.
		mRenderer.setInitialRange(range);
		mRenderer.setRange(range);

		mRenderer.setGridColor(Color.GRAY);

		// The pattern formats X labels as month, day and year.
		return ChartFactory.getTimeChartView(context, dataset, mRenderer,
				"MMM dd yyyy");
	}

	/**
	 * Calculate the trendline for the chart. Trendline information is stored in trendSlope and trendStart
	 * 
	 * @param days
	 * 
	 */
	private void calculateTrend(int days) {
		// Multiplying by days turns the sums into nΣxy and nΣx², so the slope below is the
		// least-squares (nΣxy − ΣxΣy) / (nΣx² − (Σx)²); calling this twice without a reset would
		// scale them again.
		sumXY = sumXY * days;
		sumXTimesSumY = sumY * sumX;
		sumXSquared = sumXSquared * days;
		sumXSquaredOfSums = Math.pow(sumX, 2);
		// With a single day both parts of the denominator are zero, so the slope stays 0 and the
		// trend is flat at that day's value.
		if (days > 1)
			trendSlope = (sumXY - sumXTimesSumY)
					/ (sumXSquared - sumXSquaredOfSums);
		// The product is stored negated, so the next line computes (Σy + bΣx) / n rather than
		// subtracting.
		slopeTimesSumX = -trendSlope * sumX;
		trendStart = (sumY - slopeTimesSumX) / days;
		// Subtracting b(n − 1) brings the start back to the intercept when x runs over 0 to n − 1:
		// for y = 2, 4, 6 on days 0 to 2, b = (48 − 36) / (15 − 9) = 2, (12 + 6) / 3 = 6, then 6 −
		// 2 × 2 = 2, giving trend points 2, 4, 6.
		trendStart = trendStart - trendSlope * (days - 1);
	}
}
