/*
 * Replacement for AChartEngine, which is not on Maven Central: only what the app's Chart uses.
 * How the whole chart is drawn: one XYSeriesRenderer per series, colours, text sizes, margins
 * (top, left, bottom, right), the Y axis title, grid, legend, zoom buttons and the visible range
 * (min X, max X, min Y, max Y).
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer
{
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private boolean antialiasing = true;
	private int labelsColor = Color.LTGRAY, backgroundColor = Color.BLACK, marginsColor = Color.BLACK;
	private int axesColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY, gridColor = Color.DKGRAY;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float axisTitleTextSize = 12, labelsTextSize = 10;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private String yTitle = "";
	private boolean showGridX, showGridY, zoomButtonsVisible, showLegend = true;
	private double[] initialRange, range;

	public void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
	public int getSeriesRendererCount() { return renderers.size(); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

	public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
	public boolean isAntialiasing() { return antialiasing; }

	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }

	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }

	public void setMarginsColor(int color) { marginsColor = color; }
	public int getMarginsColor() { return marginsColor; }

	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }

	public void setXLabelsColor(int color) { xLabelsColor = color; }
	public int getXLabelsColor() { return xLabelsColor; }

	/** Only one Y axis is drawn, so the scale index is not kept. */
	public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
	public int getYLabelsColor() { return yLabelsColor; }

	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public Paint.Align getYLabelsAlign() { return yLabelsAlign; }

	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }

	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }

	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }

	public void setYTitle(String title) { yTitle = title; }
	public String getYTitle() { return yTitle; }

	public void setShowGridX(boolean show) { showGridX = show; }
	public boolean isShowGridX() { return showGridX; }

	public void setShowGridY(boolean show) { showGridY = show; }
	public boolean isShowGridY() { return showGridY; }

	public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
	public boolean isZoomButtonsVisible() { return zoomButtonsVisible; }

	public void setShowLegend(boolean show) { showLegend = show; }
	public boolean isShowLegend() { return showLegend; }

	/** The legend is always sized to fit its text. */
	public void setFitLegend(boolean fit) { }

	public void setInitialRange(double[] range) { initialRange = range.clone(); }
	public double[] getInitialRange() { return initialRange; }

	public void setRange(double[] range) { this.range = range.clone(); }
	public double[] getRange() { return range; }

	public void setGridColor(int color) { gridColor = color; }
	public int getGridColor() { return gridColor; }
}
