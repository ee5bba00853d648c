/*
 * A layout that, when built from XML with attributes, adds one ad view chosen by the global
 * distribution: Amazon or AdMob. Any other value leaves it empty.
 */
package com.raltavel.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.raltavel.Globals;

public class Ads extends LinearLayout
{
	public Ads(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if(Globals.distribution == Globals.DISTRIBUTION.AMAZON)
			addView(new AmazonAdView(context).getView());
		else if(Globals.distribution == Globals.DISTRIBUTION.GOOGLE)
			addView(new AdMobView(context).getView());
	}
}
