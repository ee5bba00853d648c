/*
 * Replacement for AChartEngine, which is not on Maven Central: only what the app's Chart uses.
 * How one series is drawn: its colour, and its points (none by default).
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer
{
	private int color = Color.RED;
	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillPoints;

	public void setColor(int color)
	{
		this.color = color;
	}

	public int getColor()
	{
		return color;
	}

	public void setPointStyle(PointStyle pointStyle)
	{
		this.pointStyle = pointStyle;
	}

	public PointStyle getPointStyle()
	{
		return pointStyle;
	}

	public void setFillPoints(boolean fillPoints)
	{
		this.fillPoints = fillPoints;
	}

	public boolean isFillPoints()
	{
		return fillPoints;
	}
}
