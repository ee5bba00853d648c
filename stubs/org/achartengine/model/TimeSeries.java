/*
 * Replacement for AChartEngine, which is not on Maven Central: only what the app's Chart uses.
 * A titled series of (date, value) points, kept in the order they are added. Min and max skip NaN
 * values; an empty series has its minimum at Double.MAX_VALUE and its maximum at -Double.MAX_VALUE.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries
{
	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();
	private double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
	private double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

	public TimeSeries(String title)
	{
		this.title = title;
	}

	public void add(Date x, double y)
	{
		double time = x.getTime();
		points.add(new double[] { time, y });
		minX = Math.min(minX, time);
		maxX = Math.max(maxX, time);
		if (!Double.isNaN(y))
		{
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
	}

	public String getTitle()
	{
		return title;
	}

	public int getItemCount()
	{
		return points.size();
	}

	public double getX(int index)
	{
		return points.get(index)[0];
	}

	public double getY(int index)
	{
		return points.get(index)[1];
	}

	public double getMinX()
	{
		return minX;
	}

	public double getMaxX()
	{
		return maxX;
	}

	public double getMinY()
	{
		return minY;
	}

	public double getMaxY()
	{
		return maxY;
	}
}
