/*
 * Draws a line chart of one body measurement over time from an array of readings and the saved
 * chart preferences. Each onDraw first reloads the options. getData then turns the readings into
 * one point per calendar day, fills gaps with the previous value, can keep only one point per
 * week, and collects the min, max and least-squares sums. calculateIntervals uses those results
 * and the margins set by onSizeChanged to pick the value step and pixel spacings. The drawing maps
 * a value v to y = chartHeight - (v - minValue) * spaceY / intervalY and point index i to x =
 * leftMargin + i * spaceX.
 */
package com.raltavel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.raltavel.AppPreferences;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Chart_Old extends View { 
	Context ctx;
	Paint paint = new Paint();
	
	/**
	 * Display toggles; each is replaced from the saved chart configuration at the start of every
	 * onDraw.
	 */
	public boolean showHGrid = true;
	public boolean showVGrid = true;
	public boolean showTrend = true;
	public boolean showBMILines = true;
	public boolean showTarget = true;
	public boolean showPlotPoints = true;
	public boolean showMissingPlotPoints = true;
	
	int viewWidth, viewHeight;
	int leftMargin, bottomMargin;
	int chartHeight, chartWidth;
	/**
	 * Sentinels for the running max and min in getData; stored values are truncated to int.
	 */
	int maxValue = 0;
	int minValue = 9999999;
	/**
	 * Value step between y-axis labels, in the stored units of the plotted field; spaceY is the
	 * pixel height of one such step.
	 */
	double intervalY = 1; 
	int spaceY = 20; 
	/**
	 * Number of points between x-axis labels; spaceLabelX = spaceX * intervalX is their pixel gap.
	 */
	int intervalX = 1; 
	float spaceX = 1; 
	float spaceLabelX = 1;
	/**
	 * Least-squares line over point indices; onDraw advances trendStart by trendSlope per segment,
	 * and getData recomputes both before each draw.
	 */
	double trendSlope = 0;
	double trendStart = 0;
	double targetY = 0;
	double startTargetY = 0;
	String plot;
	String plotInterval;
	
	Readings.Reading[] readings;
	/**
	 * One entry per plotted point, oldest first, rebuilt by getData on every draw.
	 */
	List<Values> coords = new ArrayList<Values>();
		
	public Chart_Old(Context c, AttributeSet attrs) {
		super(c, attrs);
		ctx = c;
    }
	
	/**
	 * Stores the array as given; getData walks it from the last element to the first and treats
	 * the last as the earliest day, and nothing is drawn until onDraw sees a non-empty array.
	 */
	public void setupChart(Readings.Reading[] readings) {
		this.readings = readings;
	}
	/**
	 * Reads the seven flags by position, plus the plot and interval names; the plot name replaces
	 * any value passed to setPlot.
	 */
	private void setChartOptions() {
		Boolean[] config = AppPreferences.getDefaultChartConfiguration(ctx);
		plot = AppPreferences.getChartPlot(ctx);
		plotInterval = AppPreferences.getChartInterval(ctx);
		
		showHGrid = config[0];
		showVGrid = config[1];
		showTrend = config[2];
		showBMILines = config[3];
		showTarget = config[4];
		showPlotPoints = config[5];
		showMissingPlotPoints = config[6];
	}
	/**
	 * The order matters: the options decide which field getData reads and whether it sums the
	 * trend, and calculateIntervals needs getData's min, max and point count.
	 */
	protected void onDraw(Canvas canvas) {
		if (readings == null || readings.length == 0) { 
			return;	
		}
		setChartOptions();
		getData();
		
		calculateIntervals();
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		
		//vertical line
		canvas.drawLine(leftMargin, 0, leftMargin, chartHeight, paint);
		//horizontal bottom line, keeps points on screen
		canvas.drawLine(leftMargin, chartHeight, viewWidth, chartHeight, paint);
		
		//Horizontal lines, y axis markers
		for (int i = 0; i < (chartHeight / spaceY + 1); i++) {
			// One label and tick every spaceY pixels up from the axis, labelled minValue + i *
			// intervalY; with chartHeight 752 and spaceY 22 that is 752 / 22 + 1 = 35 rows, and
			// the +5 lowers the text to sit about level with its line.
			paint.setAntiAlias(true);
			if (plot.equals("Weight")) {
				canvas.drawText(Utils.baseToWeight((int)(minValue + i * intervalY), ctx), 0, (chartHeight - i * spaceY) + 5, paint);
			} else if (plot.equals("Waist") || plot.equals("Hip") || plot.equals("Neck")
					 || plot.equals("Chest/Bust") || plot.equals("Upper Leg") || plot.equals("Lower Leg")
					 || plot.equals("Upper Arm"))
			{
				canvas.drawText(Utils.baseToHeight((int)(minValue + i * intervalY), ctx), 0, (chartHeight - i * spaceY) + 5, paint);
			} else  {
				canvas.drawText(String.valueOf(minValue + i * intervalY), 0, (chartHeight - i * spaceY) + 5, paint);
			}
			
			paint.setAntiAlias(false);
			// The tick runs from 80 percent of the left margin to the axis.
			canvas.drawLine((float) (leftMargin * .8), chartHeight - i * spaceY, leftMargin, chartHeight - i * spaceY, paint);
			if (showHGrid) { canvas.drawLine(leftMargin, chartHeight - i * spaceY, viewWidth, chartHeight - i * spaceY, paint); }
			
		}
		
		//Vertical lines, x axis markers
		int n = 0;
		// n walks coords in steps of intervalX, so label i sits under point n at leftMargin + i *
		// spaceLabelX; the n check stops labels once points run out while ticks continue across
		// the width.
		for (int i = 0; i < (chartWidth / spaceLabelX + 1); i++) {
			paint.setAntiAlias(true);
			SimpleDateFormat df = new SimpleDateFormat("yyyy");
			
			//labels, but n prevents an out of bounds error
			if (n < coords.size()) {
				Date d = coords.get(n).date;
				
				// Two-line label, short date above and year at the bottom edge; the -20 and -15
				// offsets roughly centre the text on the tick.
				canvas.drawText(Utils.dateToShortDate(ctx, d), leftMargin + i * spaceLabelX - 20, viewHeight - 10, paint);
				canvas.drawText(df.format(d), leftMargin + i * spaceLabelX - 15, viewHeight, paint);
			}
			n += intervalX;
			
			paint.setAntiAlias(false);
			//draws the little tick marks
			canvas.drawLine(leftMargin + i * spaceLabelX, chartHeight, leftMargin + i * spaceLabelX, chartHeight + (float) (bottomMargin * .2), paint);
			if (showVGrid) { canvas.drawLine(leftMargin + i * spaceLabelX, 0, leftMargin + i * spaceLabelX, chartHeight, paint); }
			
		}
		
		
		//BMI lines
		paint.setAntiAlias(true);
		// BMI bands only apply to the weight plot. Each threshold is turned into a weight from the
		// current profile height, in the stored units that the plotted values use.
		if (showBMILines && plot.equals("Weight")) {
			Profiles.Profile profile = Profiles.getCurrentProfile();
			double SUWeight = Utils.BMItoWeight(16, profile.height);
			double UWeight = Utils.BMItoWeight(18.4, profile.height);
			double NWeight = Utils.BMItoWeight(24.9, profile.height);
			double OWeight = Utils.BMItoWeight(29.9, profile.height);
			double OBWeight = Utils.BMItoWeight(34.9, profile.height);
			double SOWeight = Utils.BMItoWeight(40, profile.height);
			
			paint.setColor(getResources().getColor(R.color.chart_bmi));
			
			// A band is drawn only when its y lies above the bottom axis, that is when the
			// threshold weight exceeds minValue; with minValue 6000 a threshold of 5800 maps below
			// chartHeight and is skipped.
			if (chartHeight - ((SUWeight - minValue) * spaceY / intervalY) < chartHeight) {
				canvas.drawLine(leftMargin, (float)(chartHeight - ((SUWeight - minValue) * spaceY / intervalY)), viewWidth, (float)(chartHeight - ((SUWeight - minValue) * spaceY / intervalY)), paint);
				canvas.drawText("SU", viewWidth - 20, (float)(chartHeight - ((SUWeight - minValue) * spaceY / intervalY)), paint);
			}
			if (chartHeight - ((UWeight - minValue) * spaceY / intervalY) < chartHeight) {
				canvas.drawLine(leftMargin, (float)(chartHeight - ((UWeight - minValue) * spaceY / intervalY)), viewWidth, (float)(chartHeight - ((UWeight - minValue) * spaceY / intervalY)), paint);
				canvas.drawText("U", viewWidth - 15, (float)(chartHeight - ((UWeight - minValue) * spaceY / intervalY)), paint);
			}
			if (chartHeight - ((NWeight - minValue) * spaceY / intervalY) < chartHeight) {
				canvas.drawLine(leftMargin, (float)(chartHeight - ((NWeight - minValue) * spaceY / intervalY)), viewWidth, (float)(chartHeight - ((NWeight - minValue) * spaceY / intervalY)), paint);
				canvas.drawText("N", viewWidth - 15, (float)(chartHeight - ((NWeight - minValue) * spaceY / intervalY)), paint);
			}
			if (chartHeight - ((OWeight - minValue) * spaceY / intervalY) < chartHeight) {
				canvas.drawLine(leftMargin, (float)(chartHeight - ((OWeight - minValue) * spaceY / intervalY)), viewWidth, (float)(chartHeight - ((OWeight - minValue) * spaceY / intervalY)), paint);
				canvas.drawText("O", viewWidth - 15, (float)(chartHeight - ((OWeight - minValue) * spaceY / intervalY)), paint);
			}
			if (chartHeight - ((OBWeight - minValue) * spaceY / intervalY) < chartHeight) {
				canvas.drawLine(leftMargin, (float)(chartHeight - ((OBWeight - minValue) * spaceY / intervalY)), viewWidth, (float)(chartHeight - ((OBWeight - minValue) * spaceY / intervalY)), paint);
				canvas.drawText("OB", viewWidth - 20, (float)(chartHeight - ((OBWeight - minValue) * spaceY / intervalY)), paint);
			}
			if (chartHeight - ((SOWeight - minValue) * spaceY / intervalY) < chartHeight) {
				canvas.drawLine(leftMargin, (float)(chartHeight - ((SOWeight - minValue) * spaceY / intervalY)), viewWidth, (float)(chartHeight - ((SOWeight - minValue) * spaceY / intervalY)), paint);
				canvas.drawText("SO", viewWidth - 20, (float)(chartHeight - ((SOWeight - minValue) * spaceY / intervalY)), paint);
			}
		}
		
		if (coords.size() > 1) {
			for (int i = 0; i < coords.size() - 1; i++) {
				if (showTrend) {
					paint.setColor(getResources().getColor(R.color.chart_trend));
					
					// The trend segment runs from trendStart at i to trendStart + trendSlope at i
					// + 1, and trendStart is then advanced so the next segment continues the same
					// line.
					canvas.drawLine(leftMargin + (spaceX * (i)), (float)(chartHeight - ((trendStart - minValue) * spaceY / intervalY)), leftMargin + spaceX * (i + 1), (float)(chartHeight - ((trendStart + trendSlope - minValue) * spaceY / intervalY)), paint);
					trendStart += trendSlope;
				}
				paint.setColor(getResources().getColor(R.color.chart_plot));
				
				//x = i * spaceX, y = (coords[i] - minValue) * spaceY / intervalY)
				double point1 = (coords.get(i).value);
				double point2 = (coords.get(i+1).value);
				
				canvas.drawLine(leftMargin + spaceX * (i), (float)(chartHeight - ((point1 - minValue) * spaceY / intervalY)), leftMargin + spaceX * (i + 1), (float)(chartHeight - ((point2 - minValue) * spaceY / intervalY)), paint);
				if (showPlotPoints) {
					// A filled-in day shows its point only while missing points are shown.
					if (coords.get(i).show)
						canvas.drawCircle(leftMargin + spaceX * (i), (float)(chartHeight - ((point1 - minValue) * spaceY / intervalY)), 3, paint);
					// Circles mark each segment's start, so the last point gets its own circle
					// here regardless of its show flag.
					if (i == coords.size() - 2) //draws an ending point
					{
						canvas.drawCircle(leftMargin + spaceX * (i + 1), (float)(chartHeight - ((point2 - minValue) * spaceY / intervalY)), 3, paint);
					}
				}
			}
		} else if (coords.size() == 1) {
			// With one point no line or trend is drawn; it sits on the y axis, and spaceY stays 20
			// because calculateIntervals skips the fit below two points.
			paint.setColor(getResources().getColor(R.color.chart_plot));
			double point1 = (coords.get(0).value);
			
			if (showPlotPoints) {
				canvas.drawCircle(leftMargin + (int)spaceX * (0), (float)(chartHeight - ((point1 - minValue) * spaceY / intervalY)), 3, paint);
			}
		}
	}
	
	/**
	 * Margins start at 12 percent of each side (integer division first), both take the smaller
	 * one, and the left is raised to at least 50; e.g. 480 by 800 gives 48 and 96, both 48, left
	 * 50, so chartWidth 430 and chartHeight 752.
	 */
	protected void onSizeChanged (int w, int h, int oldw, int oldh) { //in pixels
		viewWidth = w;
		viewHeight = h;
		leftMargin = w / 100 * 12;
		bottomMargin = h / 100 * 12;
		
		//make the smallest length the drawing length
		if (leftMargin > bottomMargin) {
			leftMargin = bottomMargin;
		} else if (leftMargin < bottomMargin) {
			bottomMargin = leftMargin;
		}
		
		//White space for axes
		if (leftMargin < 50) {
			leftMargin = 50;
		}
		
		chartHeight = viewHeight - bottomMargin;
		chartWidth = viewWidth - leftMargin;
	}
	
	/**
	 * setChartOptions replaces this from preferences at the start of every draw.
	 */
	public void setPlot(String plot) {
		this.plot = plot;
	}

	
	/**
	 * Starts the step at one unit-specific increment and widens it by that increment until one
	 * step spans at least 20 pixels; e.g. chartHeight 752, range 100: spaceY 7 at step 1, 15 at
	 * step 2, 22 at step 3, which stops.
	 */
	private void calculateIntervals() {
		spaceY = 20;
		double minIntervalY = 1;
		
		// A unit string matching none of these leaves intervalY from the previous draw and
		// minIntervalY at 1.
		if (plot.equals("Weight")) {
			if (AppPreferences.getWeightUnit(ctx).compareTo("Kg") == 0) {  
				intervalY = 1;
				minIntervalY = 1;
			} else if (AppPreferences.getWeightUnit(ctx).compareTo("lb") == 0) { 
				intervalY = 45.359237;
				minIntervalY = 45.359237;
			} else if (AppPreferences.getWeightUnit(ctx).compareTo("St") == 0) { 
				intervalY = 453.59237;
				minIntervalY = 453.59237;
			}
		} else if (plot.equals("Waist") || plot.equals("Hip") || plot.equals("Neck")
				 || plot.equals("Chest/Bust") || plot.equals("Upper Leg") || plot.equals("Lower Leg")
				 || plot.equals("Upper Arm")) 
		{
			if (AppPreferences.getHeightUnit(ctx).compareTo("m") == 0) { 
				intervalY = 1;
				minIntervalY = 1;
			} else if (AppPreferences.getHeightUnit(ctx).compareTo("cm") == 0) { 
				intervalY = 1;
				minIntervalY = 1;
			} else if (AppPreferences.getHeightUnit(ctx).compareTo("in") == 0) { 
				intervalY = 6.35;
				minIntervalY = 6.35;
			} else if (AppPreferences.getHeightUnit(ctx).compareTo("ft") == 0) {
				intervalY = 6.35;
				minIntervalY = 6.35;
			} 
		} else {
			intervalY = 1;
			minIntervalY = 1;
		}
		
		// The +1 that getData adds to maxValue keeps the range above zero, so the division stays
		// finite.
		if (coords.size() > 1) { 
			do { //generates an even drawing spread 
				spaceY = (int) (chartHeight / ((maxValue - minValue) / intervalY)); 
				
				if (spaceY < 20) { 
					intervalY += minIntervalY; 
				}
			} while (spaceY < 20);
		}
		
		if (coords.size() > 0) { //if one item, or higher
			// Points share the width evenly; e.g. 430 pixels over 30 points gives 14.33.
			spaceX = (float) chartWidth / coords.size();
		} else {
			spaceX = 1; 
		}
		
		// A zero spacing, as when chartWidth is 0, would keep the label loop below from ever
		// reaching 45.
		if (spaceX == 0) { 
			spaceX = 1; 
		}
		
		// Finds the smallest count of points spanning at least 45 pixels; with spaceX 14.33 that
		// is 4, a 57.3 pixel gap.
		intervalX = 1;
		do {
			spaceLabelX = spaceX * intervalX;
			if (spaceLabelX < 45) { 
				intervalX += 1; 
			}
		} while (spaceLabelX < 45);
	}

	
	/**
	 * When daysBetweenDates shows the reading lies past checkDay, a filler point for checkDay
	 * copies the previous reading's value, and i++ makes the loop retry the same reading one day
	 * later; e.g. readings on the 1st and 4th give points for the 1st to the 4th, with the 2nd and
	 * 3rd carrying the 1st's value.
	 */
	public void getData() {
		coords.clear();
		maxValue = 0;
		minValue = 9999999;	
		trendStart = 0;
		double x = 0, y = 0, xy = 0, x2 = 0;
		
		if (readings != null) {
			Values v;
			Calendar checkDay = Calendar.getInstance();
			Readings.Reading fillerWeight;
				
			if (readings.length > 0) {
				fillerWeight = readings[readings.length - 1]; 
			}
			fillerWeight = readings[readings.length - 1]; 
			checkDay.setTime(fillerWeight.date);
			
			for (int i = readings.length - 1; i > -1; i--) { //generate points
				Readings.Reading r = readings[i];
				
				v = new Values();
				//a new instance of v is required to not over write the original
				
				int datesBetween = Utils.daysBetweenDates(r.date, checkDay.getTime()) + 1;
				
				if (datesBetween > 1) { //see if there are any missing days in between
					v.date = checkDay.getTime();
					if (showMissingPlotPoints) {
						v.show = true;
						
					} else {
						v.show = false;	
					}
					
					r = fillerWeight;
					i++; //repeat this instance to get the next date
				} else {
					v.date = r.date;
					v.show = true;
				}
				
				setData(v, r);
				coords.add(v);
				
				// After a filler step i was just raised, so this picks the previous reading again
				// and the filler value stays unchanged.
				fillerWeight = readings[i]; 		
				try {
					checkDay.add(Calendar.DATE, 1);  //advance to the next expected day
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}			
			}
			
			if (coords != null) {
				//Collapse into weekly view
				Calendar weekCheck = Calendar.getInstance();
				Calendar lastCheck = Calendar.getInstance();
				
				for (int i = 0; i < coords.size(); i++) { //gets peak values and regression sums
					Values tempV = coords.get(i);
					lastCheck.setTime(tempV.date);
			
					// Keeps only the first point of each week number, the very first point always.
					// The i-- revisits the index that removal shifted down.
					if (plotInterval.equals("Weekly")) {
						if (i > 0 && (lastCheck.get(Calendar.WEEK_OF_YEAR) == weekCheck.get(Calendar.WEEK_OF_YEAR))) { //if there's a reading for this weekly interval...	
							coords.remove(i);						
							i--;
	
							continue;
						} 
					}

					// Min and max are truncated to int; e.g. 72.9 becomes a max of 72.
					if (tempV.value > maxValue) { maxValue = (int) tempV.value; }
					if (tempV.value < minValue) { minValue = (int) tempV.value; }
					
					// x holds sum(i * v), y sum(v), xy sum(i) and x2 sum(i squared); i is the
					// index after weekly removals, so kept points are numbered 0 to n - 1.
					if (showTrend) { //linear regression
						x += i * tempV.value; //sum of i * y
						y += tempV.value; 
						xy += i; //sum of the indices
						x2 += Math.pow(i, 2);
					}

					// Set only for kept points, so the next comparison is against the latest kept
					// point's week number; the year is not compared.
					weekCheck.setTime(tempV.date);
				}
			}
		}
		
		if (showTrend) { 
			// Slope b = (n sum(iv) - sum(i) sum(v)) / (n sum(i^2) - sum(i)^2).
			x *= coords.size();
			double sumProduct = y * xy;
			x2 *= coords.size();
			double sumSquared = Math.pow(xy, 2);
			
			trendSlope = (x - sumProduct) / (x2 - sumSquared);
			// These two lines give the intercept at index 0: (sum(v) + b sum(i)) / n - b(n - 1)
			// equals mean(v) - b(n - 1) / 2, the usual intercept, because sum(i) = n(n - 1) / 2.
			trendStart = (y - (-trendSlope * xy)) / coords.size();
			trendStart -= (trendSlope * (coords.size() - 1));
		}
		
		// Adds about 1 percent plus one unit of headroom above the top point, e.g. 7500 becomes
		// 7576, and keeps maxValue above minValue.
		maxValue += (maxValue / 100) + 1;
	}
	
	/**
	 * Copies the field named by plot into the point; a name matching none leaves value at 0.
	 */
	private void setData(Values v, Readings.Reading r) {
		if (plot.equals("Weight")) { v.value = r.weight; }
		if (plot.equals("Waist")) {  v.value = r.waist; }
		if (plot.equals("Hip")) { v.value = r.hip; }
		if (plot.equals("Neck")) { v.value = r.neck; }
		if (plot.equals("Chest/Bust")) { v.value = r.chest; }
		if (plot.equals("Upper Leg")) { v.value = r.upperLeg; }
		if (plot.equals("Lower Leg")) { v.value = r.lowerLeg; }
		if (plot.equals("Upper Arm")) { v.value = r.upperArm; }
		if (plot.equals("BMI")) { v.value = r.BMI; }
		if (plot.equals("BMR")) { v.value = r.BMR; }
		if (plot.equals("Avg Energy Expenditure")) { v.value = r.HBE; }
		if (plot.equals("Body Fat")) { v.value = r.BF; }
		if (plot.equals("Waist-Height Ratio")) { v.value = r.WHR; }
	}
	
	/**
	 * One plotted point; show is false only for filler days while missing points are hidden.
	 */
	private class Values {
		Date date;
		double value;
		boolean show;
	}
}
