// Stand-in for the ad SDK's interstitial, which no registry here serves: loading makes an ad ready
// at once, and show() uses that ad up, so isLoaded() tells whether it was shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// Ready at once, unlike the SDK, whose load completes later over the network.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
