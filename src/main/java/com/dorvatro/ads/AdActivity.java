/*
 * Hosts full-screen ads in one activity and picks one of four modes from the launching intent's
 * action and a string extra: an MRAID web view, an app wall dialog, a VPAID video layout, or an
 * overlay dialog. Any other combination, or any exception while choosing, ends in finish(). MRAID
 * mode builds its frame but shows it only when handler receives message 0 from the MraidView;
 * messages -3 and -4 close the activity, and -4 also reports onAdError. onDestroy clears the
 * static active flag, reports onAdClosed, deletes the cached ad JSON through Main.main and clears
 * AdLoader's config. Every compared or displayed string comes from decode over encodedData.
 */
package com.dorvatro.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdActivity extends Activity {
	/**
	 * Kind extra from the intent, overwritten with a decoded constant in video mode;
	 * onUserLeaveHint and onBackPressed compare it to choose their behaviour.
	 */
	private String adKind;	
	private Intent intent;
	private ProgressDialog progressDialog;
	private FrameLayout frameLayout;
	private OverlayDialog overlay;
	private AppWallDialog appWall;
	/**
	 * Set only by a recognised branch, so onDestroy skips onAdClosed and the JSON cleanup when
	 * onCreate fell through to finish().
	 */
	private AdConfig.AdType adType;
	private VpaidLayout vpaidLayout;
	/**
	 * Static, so it is shared by every instance and read through isActive(); set in onCreate and
	 * init, cleared in onDestroy.
	 */
	private static boolean activityActive = false;
	/**
	 * Each MRAID instance tears down its own web view in onDestroy.
	 */
	private WebView adView;
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{			
			requestWindowFeature(Window.FEATURE_NO_TITLE);						
			activityActive = true;		
			intent = getIntent();
			// A null action makes the first equals throw, and the catch below turns that into
			// finish().
			String action = intent.getAction();
			adKind = intent.getStringExtra(decode(32, 9, 24));		
			/*
			 * MRAID
			 */
			if (action.equals(decode(44, 4, 25))
					&& adKind
							.equalsIgnoreCase(decode(12, 167, 27))) {
				
				// No content view is set here; handler case 0 later installs frameLayout and
				// dismisses this progress dialog once the MraidView signals.
				adType = AdConfig.AdType.interstitial;
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				progressDialog = ProgressDialog.show(AdActivity.this, null,
						decode(11, 63, 18) );
				frameLayout = new FrameLayout(AdActivity.this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				frameLayout.setLayoutParams(params);

				// The view gets handler so it can post 0 (show), -3 (close) or -4 (error) back to
				// this activity.
				adView = new MraidView(AdActivity.this, AdLoader
						.getConfig(), handler);
				adView.setLayoutParams(params);
				frameLayout.addView(adView);
				return;
			}
			/*
			 * APP WALL
			 */
			else if (action
					.equals(decode(32, 17, 21))
					&& adKind
							.equalsIgnoreCase(decode(0, 147, 28))) {

				adType = AdConfig.AdType.appwall;
				 
				HttpPostTask.isOnline(this);
				try {
					// Hardware acceleration can only be requested from Honeycomb on; any failure
					// is swallowed so the app wall still opens.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						getWindow()
								.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
						}
				} catch (Throwable error) {}
				progressDialog = ProgressDialog.show(AdActivity.this, null,
						 decode(11, 49, 19));
				appWall = new AppWallDialog(AdActivity.this, progressDialog);

				// The app wall reports onAdShowing at once, while MRAID waits for handler message
				// 0.
				if (AdConfig.getAdListener() != null )
					AdConfig.getAdListener().onAdShowing();
				return;
			}
			/*
			 * VIDEO AD
			 */
			else if (action.equals(decode(53, 73, 23))){
				progressDialog = ProgressDialog.show(AdActivity.this, null,
						decode(11, 63, 18) );
				adType = AdConfig.AdType.video;
				// Replacing adKind lets onBackPressed match its video branch, which leaves back
				// presses without effect during playback.
				adKind = decode(21, 75, 27);
				init();
				return;
			}else if ((adKind
							.equals(decode(14, 52, 26))) || (adKind
								.equals(decode(3, 149, 27)))
							|| (adKind
									.equals(decode(3, 67, 27)))
							|| (adKind
											.equals(decode(3, 65, 27)) )) {
				
				adType = AdConfig.AdType.overlay;
				// Reuses an existing overlay rather than building a second one.
				if (overlay==null) {
					overlay = new OverlayDialog(AdActivity.this);
				}
				return;
			}
			
		}catch (Exception e) {}
		// Reached only when no branch returned or an exception was caught.
		finish();
	}


	/**
	 * Sets up the window for video and hands the intent's data URI to a VpaidLayout, which becomes
	 * the content view and is started; any failure is logged and ends the activity.
	 */
	private void init(){
		try{
			activityActive = true;
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
			Uri videoURI = intent.getData();
			
			// Sensor-based user landscape exists only from API 18; earlier releases get fixed
			// landscape.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			}else{
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			vpaidLayout = new VpaidLayout(AdActivity.this, XmlParserProvider.getParser(), handler, videoURI, null,progressDialog);
			FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutparams.setMargins(0, 0, 0, 0);
			vpaidLayout.setLayoutParams(layoutparams);
			setContentView(vpaidLayout);
			vpaidLayout.start();
	
		}catch(Exception e){
			AdLog.errorWithThrowable( decode(21, 174, 22), e);
			finish();
		}
	}
	
	/**
	 * Runs on the main thread of the creating activity and turns messages from the ad views into
	 * UI steps.
	 */
	Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: {
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
					// frameLayout was built in onCreate's MRAID branch; if it is null the
					// exception path finishes the activity.
					setContentView(frameLayout);
					if(AdConfig.getAdListener() !=null)
						AdConfig.getAdListener().onAdShowing();
				} catch (Exception e) {
					finish();
				}


			}
			break;
			

			case -3:
			{
				try{
					if (dialog != null)
						dialog.dismiss();
					if (progressDialog != null)
						progressDialog.dismiss();	
					finish();
				} catch (Exception e) {
					finish();
				}
			}
			break;
			case -4:
			{
				try{
					if (dialog != null)
						dialog.dismiss();
					if (progressDialog != null)
						progressDialog.dismiss();
					finish();
					// The error is reported after finish() is requested, so the listener sees it
					// while the activity is closing.
					if(AdConfig.getAdListener()!=null)
						AdConfig.getAdListener().onAdError("Error occurred while loading ad.");
				} catch (Exception e) {
					
				}
			}
			break;	
							
			}
		}
	};
	
	int state = 0;
	Dialog dialog;

	/**
	 * For the overlay kinds, leaving the app (for example by pressing Home) dismisses the overlay
	 * and closes the activity.
	 */
	@Override
	protected void onUserLeaveHint() {
		try{			
			if (adKind!= null) {
				if (adKind.equals(decode(14, 52, 26)) || adKind.equals(decode(3, 149, 27)) || (adKind
						.equals(decode(3, 67, 27)))
						|| (adKind
										.equals(decode(3, 65, 27)) )){
					
						if (overlay != null){
							overlay.dismiss();
						}
					finish();
				}
			}
			
		}catch(Exception e){
			finish();
		}
		// super is called on every path, including after finish().
		super.onUserLeaveHint();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (progressDialog!= null)
				progressDialog.dismiss();
			try{
				if(vpaidLayout != null){
					// Detaches the video layout from its parent; a null parent throws and is
					// logged silently by the inner catch.
					ViewGroup parent = (ViewGroup) vpaidLayout.getParent();
					parent.removeView(vpaidLayout);
					vpaidLayout.removeAllViews();
					AdLog.info(decode(18, 102, 2));
				}
			}catch(Exception e){
				AdLog.errorSilent(decode(18, 0, 8), e);
			}
		
		} catch (Exception e) {}
	}
	
	/**
	 * super.onBackPressed() is never called, so back only closes the app wall; overlay, MRAID and
	 * video kinds ignore it.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (adKind!= null) {
				if (adKind.equals(decode(14, 52, 26)) || adKind.equals(decode(3, 149, 27)) || (adKind
						.equals(decode(3, 67, 27)))
						|| (adKind
										.equals(decode(3, 65, 27)) )) {
						
				}else if (adKind.equals(decode(0, 147, 28))) {
					
					if (progressDialog != null)
						progressDialog.dismiss();
					if (appWall!= null){
						appWall.dismiss(); 
					}
					finish();
				}else if (adKind.equals(decode(12, 167, 27))) {
				}else if (adKind.equals(decode(21, 75, 27))) {
				}
		}
		} catch (Exception e) {			
			AdLog.warnWithThrowable( decode(4, 146, 0), e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			activityActive = false;
			
			if ((AdConfig.getAdListener() != null ) && (adType != null) )
				AdConfig.getAdListener().onAdClosed();
			// A smartwall flag on Main.main takes precedence: the smartwall JSON is deleted and
			// the flag reset instead of the entry for adType.
			if (Main.main != null && adType != null){
				if (Main.main.isSmartwallAd()) {
					Main.main.deleteJson(AdConfig.AdType.smartwall);
					Main.main.setSmartWallAd(false);
				}else{
					Main.main.deleteJson(adType);

				}
			}
			// Clearing the shared config after each ad keeps the next AdLoader request from
			// reusing it.
			AdLoader.clearConfig(null);
			if(adView != null){
				adView.stopLoading();
				adView.removeAllViews();
				adView.destroy();
			}
			
		} catch (Exception e) {	
			AdLog.errorSilent( decode(4, 39, 7), e);
		} catch (Throwable e) {
			AdLog.errorSilent( decode(19, 215, 7), e);
		}	
		super.onDestroy();
	}
	
	static boolean isActive() {
		return activityActive;
	}

	private static final byte[] encodedData = {90, -38, 69, -77, 22, 12, -1, 10, -20, 3, 12, -5, -67, 75, 12, -81, 81, 1, -76,
			38, 35, 16, 3, 0, -1, 12, 37, -33, 36, 19, -9, 15, -11, 13, 7, -87, 81, 1, -40, 35, 16, 3, 0, -1, 12, 21,
			-3, 3, 12, -77, 67, 5, -5, 12, 37, -66, 78, 5, -6, -69, 69, 7, -1, 0, 10, -73, 72, -3, 10, 5, -1, 22, 24,
			47, 2, -1, 5, -80, 75, 7, -76, 35, 37, -33, 36, 19, -9, 15, -11, 13, 7, -87, 68, 1, 4, 10, -73, 82, 4, -11,
			16, 2, 37, -33, 36, 19, -9, 15, 0, 7, -61, -24, 87, -1, -4, -48, -24, 28, -10, 19, 4, -27, 12, 13, 2, -74,
			56, 21, -3, 3, 12, -77, 35, 37, -66, 70, 3, 16, 3, 0, -1, 12, -18, 1, -19, 22, -19, 20, 3, -19, 4, 5, 1, 2,
			1, 12, 37, -12, 5, 7, 7, -5, -69, 16, 2, 2, 2, -1, -9, 22, 37, -12, 5, 7, 7, -5, -55, 2, 2, 2, 53, -19, 4,
			13, 6, -9, 8, 1, -76, 75, 12, -81, 81, 1, -76, 38, 35, 16, 3, 0, -1, 12, 17, 2, 9, -20, 13, 2, -9, 5, 5, 18,
			7, -7, -9, -5, 12, -13, 5, 28, -10, 19, 4, 5, -20, 13, 2, 2, -20, 13, 20, 3, -49, 37, -66, 71, 15, 2, -1, 5};

	/**
	 * The intent values that the SDK's launchers give AdActivity, set from the decode calls that
	 * onCreate compares against.
	 */
	static final String EXTRA_AD_KIND = decode(32, 9, 24);
	static final String ACTION_MRAID = decode(44, 4, 25);
	static final String KIND_MRAID = decode(12, 167, 27);
	static final String ACTION_VIDEO = decode(53, 73, 23);
	static final String KIND_OVERLAY = decode(14, 52, 26);

	// Each character after the first is the previous one plus the next table entry minus 2.
	private static String decode(int firstChar, int offset, int lengthDelta) {
		// The result has 30 - lengthDelta characters and reads table entries from 219 - offset
		// onward. For decode(32, 9, 24) the length is 6, and the five steps read entries 210
		// through 214. new String(bytes, 0) takes each byte as a character with high byte 0, and
		// intern() returns the canonical instance.
		int dataLen = 30 - lengthDelta;
		int currentPos = 219 - offset;
		int currentChar = firstChar + 65;
		byte[] output = new byte[dataLen];
		int outputPos = 0;
		while (true) {
			output[outputPos] = (byte) currentChar;
			if (outputPos == dataLen - 1) {
				return new String(output, 0).intern();
			}
			outputPos++;
			currentChar = currentChar + encodedData[currentPos] - 2;
			currentPos++;
		}
	}

}
