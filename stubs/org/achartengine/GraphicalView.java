/*
 * Replacement for AChartEngine, which is not on Maven Central: only what the app's Chart uses.
 * Draws each series of the dataset as a line (and its points, if the renderer has a point style)
 * over the renderer's range, with axes, labels, the grid, the Y title, a legend and zoom buttons
 * as the renderer says. NaN values are skipped, and an empty or single-valued range is widened so
 * that nothing divides by zero.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GraphicalView extends View
{
	private static final int TICKS = 5;
	private static final double DAY = 86400000;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final SimpleDateFormat format;
	private final Paint paint = new Paint();
	/** Visible range: min X, max X, min Y, max Y. */
	private final double[] range;
	private final RectF zoomIn = new RectF(), zoomOut = new RectF();

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format)
	{
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = new SimpleDateFormat(format);
		range = visibleRange();
	}

	/** The renderer's range, with each unusable bound taken from the data, then widened if empty. */
	private double[] visibleRange()
	{
		double[] given = renderer.getRange() != null ? renderer.getRange() : renderer.getInitialRange();
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < dataset.getSeriesCount(); i++)
		{
			TimeSeries s = dataset.getSeriesAt(i);
			for (int j = 0; j < s.getItemCount(); j++)
			{
				if (Double.isNaN(s.getY(j)) || Double.isInfinite(s.getY(j)))
					continue;
				data[0] = Math.min(data[0], s.getX(j));
				data[1] = Math.max(data[1], s.getX(j));
				data[2] = Math.min(data[2], s.getY(j));
				data[3] = Math.max(data[3], s.getY(j));
			}
		}
		double[] r = new double[4];
		for (int k = 0; k < 4; k++)
		{
			boolean usable = given != null && given.length == 4 && Math.abs(given[k]) < Double.MAX_VALUE && !Double.isNaN(given[k]);
			r[k] = usable ? given[k] : data[k];
		}
		widen(r, 0, DAY, System.currentTimeMillis());
		widen(r, 2, 1, 0);
		return r;
	}

	private static void widen(double[] r, int min, double by, double fallback)
	{
		if (Math.abs(r[min]) >= Double.MAX_VALUE || Math.abs(r[min + 1]) >= Double.MAX_VALUE || r[min] > r[min + 1])
		{
			r[min] = fallback;
			r[min + 1] = fallback;
		}
		if (r[min] == r[min + 1])
		{
			r[min] -= by;
			r[min + 1] += by;
		}
	}

	/** The visible range as min X, max X, min Y, max Y. */
	public double[] getRange()
	{
		return range.clone();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		paint.reset();
		paint.setAntiAlias(renderer.isAntialiasing());
		int[] m = renderer.getMargins();
		float labels = renderer.getLabelsTextSize();
		float title = renderer.getAxisTitleTextSize();

		paint.setTextSize(labels);
		int legendHeight = renderer.isShowLegend() ? (int) (labels * 2) : 0;
		float left = m[1] + title * 1.5f;
		float top = m[0];
		float right = getWidth() - m[3];
		float bottom = getHeight() - m[2] - labels * 2 - legendHeight;

		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(renderer.getBackgroundColor());
		canvas.drawRect(left, top, right, bottom, paint);
		if (right <= left || bottom <= top)
			return;

		// grid and labels
		paint.setStrokeWidth(1);
		for (int i = 0; i <= TICKS; i++)
		{
			double y = range[2] + (range[3] - range[2]) * i / TICKS;
			float py = toY(y, top, bottom);
			if (renderer.isShowGridX())
			{
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(left, py, right, py, paint);
			}
			paint.setColor(renderer.getYLabelsColor());
			paint.setTextAlign(renderer.getYLabelsAlign());
			canvas.drawText(String.valueOf(Math.round(y * 100) / 100.0), left - 4, py + labels / 3, paint);
		}
		// as many date labels as fit side by side
		int xTicks = Math.max(1, Math.min(TICKS, (int) ((right - left) / (paint.measureText(format.format(new Date())) * 1.5f))));
		for (int i = 0; i <= xTicks; i++)
		{
			double x = range[0] + (range[1] - range[0]) * i / xTicks;
			float px = toX(x, left, right);
			if (renderer.isShowGridY())
			{
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(px, top, px, bottom, paint);
			}
			paint.setColor(renderer.getXLabelsColor());
			paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == xTicks ? Paint.Align.RIGHT : Paint.Align.CENTER);
			canvas.drawText(format.format(new Date((long) x)), px, bottom + labels * 1.5f, paint);
		}

		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		// Y axis title, written upwards along the left edge
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(title);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.save();
		canvas.rotate(-90, title, (top + bottom) / 2);
		canvas.drawText(renderer.getYTitle(), title, (top + bottom) / 2, paint);
		canvas.restore();

		// series, clipped to the plot area
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++)
			drawSeries(canvas, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i), left, top, right, bottom);
		canvas.restore();

		// legend: a short line in each series' colour, then its title
		paint.setTextSize(labels);
		paint.setTextAlign(Paint.Align.LEFT);
		if (renderer.isShowLegend())
		{
			float lx = left;
			float ly = getHeight() - m[2] - legendHeight / 3f;
			for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++)
			{
				paint.setColor(renderer.getSeriesRendererAt(i).getColor());
				paint.setStrokeWidth(3);
				canvas.drawLine(lx, ly - labels / 3, lx + labels * 2, ly - labels / 3, paint);
				paint.setColor(renderer.getLabelsColor());
				String text = dataset.getSeriesAt(i).getTitle();
				canvas.drawText(text, lx + labels * 2.5f, ly, paint);
				lx += labels * 4 + paint.measureText(text);
			}
		}

		// zoom buttons in the bottom right corner of the plot
		zoomIn.setEmpty();
		zoomOut.setEmpty();
		if (renderer.isZoomButtonsVisible())
		{
			float size = labels * 2;
			zoomOut.set(right - size, bottom - size, right, bottom);
			zoomIn.set(right - size * 2 - 4, bottom - size, right - size - 4, bottom);
			drawButton(canvas, zoomIn, "+");
			drawButton(canvas, zoomOut, "-");
		}
	}

	private void drawSeries(Canvas canvas, TimeSeries s, XYSeriesRenderer r, float left, float top, float right, float bottom)
	{
		paint.setColor(r.getColor());
		paint.setStrokeWidth(2);
		float lastX = 0, lastY = 0;
		boolean hasLast = false;
		for (int j = 0; j < s.getItemCount(); j++)
		{
			if (Double.isNaN(s.getY(j)) || Double.isInfinite(s.getY(j)))
			{
				hasLast = false;
				continue;
			}
			float px = toX(s.getX(j), left, right);
			float py = toY(s.getY(j), top, bottom);
			if (hasLast)
				canvas.drawLine(lastX, lastY, px, py, paint);
			if (r.getPointStyle() == PointStyle.CIRCLE)
			{
				paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle(px, py, 4, paint);
				paint.setStyle(Paint.Style.FILL);
			}
			lastX = px;
			lastY = py;
			hasLast = true;
		}
	}

	private void drawButton(Canvas canvas, RectF box, String text)
	{
		paint.setColor(renderer.getAxesColor());
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(box, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, box.centerX(), box.centerY() + paint.getTextSize() / 3, paint);
	}

	private float toX(double x, float left, float right)
	{
		return (float) (left + (x - range[0]) / (range[1] - range[0]) * (right - left));
	}

	private float toY(double y, float top, float bottom)
	{
		return (float) (bottom - (y - range[2]) / (range[3] - range[2]) * (bottom - top));
	}

	/** A tap on a zoom button halves or doubles the visible span around its centre. */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (zoomIn.contains(event.getX(), event.getY()))
				zoom(0.5);
			else if (zoomOut.contains(event.getX(), event.getY()))
				zoom(2);
		}
		return true;
	}

	private void zoom(double factor)
	{
		for (int k = 0; k < 4; k += 2)
		{
			double centre = (range[k] + range[k + 1]) / 2;
			double half = (range[k + 1] - range[k]) / 2 * factor;
			range[k] = centre - half;
			range[k + 1] = centre + half;
		}
		invalidate();
	}
}
