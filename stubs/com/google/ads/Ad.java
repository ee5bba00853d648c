/*
 * Stand-in for AdMob's old SDK (com.google.ads), which no registry serves: an ad service, so only
 * the types the app uses, with no network and no ads.
 */
package com.google.ads;

public interface Ad
{
}
