/*
 * Supplies a list view with one text row per entry of a fixed File array, in array order. getView
 * builds or reuses a TextView, marks folders with a trailing slash and bold type, and paints the
 * row whose index equals the stored selected position. The getters let the caller map a tapped
 * position back to its File and read which index is highlighted.
 */
package com.raltavel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltavel.fragments.FileBrowserFragment.FileBrowserMode;

import java.io.File;

/**
 * One row per file of a folder listing. Folders are shown in bold with a trailing slash, and the
 * row at selectedPosition (-1 for none) is highlighted.
 */
public class FileBrowserAdapter extends BaseAdapter
{
	private Context ctx;
	/**
	 * Held as given; getCount, getItem and getFile index straight into it, so a position outside
	 * 0..length-1 throws.
	 */
	private File[] files;
	/**
	 * Compared with each row's position, so -1 or any index past the end highlights nothing.
	 */
	private int selectedPosition;

	public FileBrowserAdapter(Context ctx, File[] files, FileBrowserMode mode, int selectedPosition)
	{
		this.ctx = ctx;
		this.files = files;
		this.selectedPosition = selectedPosition;
	}

	public File getFile(int position)
	{
		return files[position];
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	@Override
	public int getCount()
	{
		return files.length;
	}

	@Override
	public Object getItem(int position)
	{
		return files[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled TextView is reused, so typeface and background are set on both branches
		// below; otherwise a reused row would keep the bold type or highlight of the entry it
		// showed before.
		TextView row = (convertView instanceof TextView) ? (TextView) convertView : new TextView(ctx);
		// 10 dp turned into pixels for this device's density, used on all four sides.
		int padding = (int) Utils.dpTopx(10, ctx);
		row.setPadding(padding, padding, padding, padding);

		File file = files[position];
		if (file.isDirectory())
		{
			row.setText(file.getName() + "/");
			row.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			row.setText(file.getName());
			row.setTypeface(null, Typeface.NORMAL);
		}

		if (position == selectedPosition)
			row.setBackgroundColor(ctx.getResources().getColor(R.color.button_selected));
		else
			row.setBackgroundColor(Color.TRANSPARENT);

		return row;
	}
}
