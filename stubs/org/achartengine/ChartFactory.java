/*
 * Replacement for AChartEngine, which is not on Maven Central: only what the app's Chart uses.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory
{
	/**
	 * A line chart of the dataset over time, its X labels written with the SimpleDateFormat
	 * pattern given.
	 */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format)
	{
		return new GraphicalView(context, dataset, renderer, format);
	}
}
