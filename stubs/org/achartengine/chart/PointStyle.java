/*
 * Replacement for AChartEngine, which is not on Maven Central: only what the app's Chart uses.
 * How each point of a series is marked.
 */
package org.achartengine.chart;

public enum PointStyle
{
	POINT, CIRCLE
}
