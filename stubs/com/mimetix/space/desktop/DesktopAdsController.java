package com.mimetix.space.desktop;

import com.badlogic.gdx.Gdx;
import com.mimetix.space.core.AdsController;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad is ever loaded, and a request to
 * show an interstitial is only logged.
 */
public class DesktopAdsController implements AdsController {
	@Override
	public boolean isInterstitialLoaded() {
		return false;
	}

	@Override
	public void showInterstitial() {
		Gdx.app.log("AdsController", "interstitial asked for");
	}
}
