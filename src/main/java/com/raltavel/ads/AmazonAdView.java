package com.raltavel.ads;

/*
 * Stand-in for the Amazon banner: Amazon's ad SDK cannot be had here, so this shows a plain,
 * empty ad bar of the same shape as AdMobView and requests no ads.
 */

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AmazonAdView
{
	private View view;

	public AmazonAdView(Context context)
	{
		TextView bar = new TextView(context);
		bar.setText("Ad");
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.DKGRAY);
		bar.setBackgroundColor(Color.LTGRAY);
		bar.setMinHeight(50);
		view = bar;
	}

	public View getView()
	{
		return view;
	}
}
