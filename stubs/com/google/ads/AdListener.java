/*
 * Stand-in for AdMob's old SDK (com.google.ads), which no registry serves: the callbacks the app
 * implements. The stand-in AdView never calls them.
 */
package com.google.ads;

public interface AdListener
{
	void onDismissScreen(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onLeaveApplication(Ad ad);

	void onPresentScreen(Ad ad);

	void onReceiveAd(Ad ad);
}
