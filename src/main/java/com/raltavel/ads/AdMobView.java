/*
 * Wraps an AdMob banner. The constructor inflates the ad layout with no parent, finds its AdView,
 * requests an ad and registers this object as the ad listener. getView hands the inflated layout
 * to whichever container shows it. Every listener callback is empty, so ad events change nothing
 * here.
 */
package com.raltavel.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.raltavel.R;

public class AdMobView implements AdListener
{	
	private View view;
	private AdView adView;
	
	public AdMobView(Context context) 
	{
		view = LayoutInflater.from(context).inflate(R.layout.admob_fragment, null);
    	adView = (AdView) view.findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
        adView.setAdListener(this);
	}
	
	public View getView()
	{
		return view;
	}

	// =================== Ad Listener Callback Events =======================
    @Override
	public void onDismissScreen(Ad arg0)
	{
		
	}
	
	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1)
	{

	}

	@Override
	public void onLeaveApplication(Ad arg0)
	{

	}
	
	@Override
	public void onPresentScreen(Ad arg0)
	{

	}
	
	@Override
	public void onReceiveAd(Ad arg0)
	{

	}

	//=================== End of listener events =============================
}
