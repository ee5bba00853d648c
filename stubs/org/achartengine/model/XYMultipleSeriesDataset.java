/*
 * Replacement for AChartEngine, which is not on Maven Central: only what the app's Chart uses.
 * The series drawn together in one chart, in the order they are added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset
{
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s)
	{
		series.add(s);
	}

	public int getSeriesCount()
	{
		return series.size();
	}

	public TimeSeries getSeriesAt(int index)
	{
		return series.get(index);
	}
}
