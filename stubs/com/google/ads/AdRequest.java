/*
 * Stand-in for AdMob's old SDK (com.google.ads), which no registry serves: an empty ad request.
 */
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
		NO_FILL, NETWORK_ERROR
	}
}
