/*
 * Declares two ad calls: whether an interstitial is loaded, and showing it.
 */
package com.mimetix.space.core;

public interface AdsController {
	public boolean isInterstitialLoaded();
	public void showInterstitial();
}
