/*
 * Callback interface through which the SDK reports ad lifecycle events; AdActivity and AdViewBase
 * obtain the registered listener from AdConfig.
 */
package com.dorvatro.ads;

public interface AdListener {
	
	void noAdListener();
	
	void onAdShowing();
	
	void onAdClosed();

	void onAdLoadingListener();
	
	void onAdLoadedListener();
	
	void onCloseListener();
	
	void onAdExpandedListner();
	
	void onAdClickedListener();
	
	void onAdError(String message);
	
	void onIntegrationError(String message);

	void onAdCached(AdConfig.AdType typeOfAd);
	
}
