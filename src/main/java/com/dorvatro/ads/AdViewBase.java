/*
 * Abstract FrameLayout base for banner-style ad views. It holds shared size, event and type
 * constants, the settings subclasses read (placement, banner type, animation, rich-media flag,
 * test mode, listener), and abstract steps subclasses implement to fetch, parse, show and stop
 * ads. Each setter accepts only decoded constant values; anything else is logged as an error and
 * replaced by a default. createAnimation turns bannerAnimation into a show or hide animation.
 * Strings come from a private decode over its own table, separate from AdActivity's.
 */
package com.dorvatro.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

abstract class AdViewBase extends FrameLayout {
	
	static final String AD_TYPE_BAU = "BAU";
	
	static final String AD_TYPE_BACM = "BACM";
	
	static final String AD_TYPE_BACC = "BACC";
	
	protected static final String BANNER_TYPE_IMAGE = "image";
	
	protected static final String BANNER_TYPE_TEXT = "text";
	
	public static final String BANNER_TYPE_MEDIUM_RECTANGLE = "medium_rectangle";
	
	public static final String BANNER_TYPE_RICH_MEDIA = "rich_media";
	
	public static final String BANNER_TYPE_IN_APP_AD = "inappad";
	
	static final int REFRESH_AD = 30;
	
	static final int TEXT_COLOR_DEFAULT = Color.WHITE;
	
	static final int BACKGROUND_COLOR_DEFAULT = Color.TRANSPARENT;
	
	static final int BANNER_WIDTH_TABLET = 728;
	
	static final int BANNER_WIDTH_MOBILE = 320;
	
	static final int BANNER_HEIGHT_TABLET = 90;
	
	static final int BANNER_HEIGHT_MOBILE = 50;
	
	static final int BANNER_MEDIUM_RECTANGLE_WIDTH = 300;
	
	static final int BANNER_MEDIUM_RECTANGLE_HEIGHT = 250;
	
	public static final String PLACEMENT_TYPE_INLINE = "inline";
	
	public static final String PLACEMENT_TYPE_INTERSTITIAL = "interstitial";
	
	/**
	 * Same decoded value setPlacementType falls back to, so an unset view matches a rejected
	 * setting.
	 */
	protected String placementType = decode(11, 62, 3);
	
	protected final static int EVENT_BANNER_IMPRESSION = 14;
	
	protected final static int EVENT_BANNER_CLICK = 13;
	
	protected final static int EVENT_BANNER_ERROR = 89;
	
	public static final String ANIMATION_TYPE_LEFT_TO_RIGHT = "left_to_right";
	
	public static final String ANIMATION_TYPE_TOP_DOWN = "top_down";
	
	public static final String ANIMATION_TYPE_FADE = "fade";
	
	protected String bannerAnimation;
	
	/**
	 * Read once when the view is constructed; a listener registered later in AdConfig is not seen
	 * by this field.
	 */
	protected AdListener adListener = AdConfig.getAdListener();

	interface Callback { void invoke(); }
	
	/**
	 * Default matches the fallback in setBannerType.
	 */
	protected String bannerType = decode(11, 117, 4);
	
	protected boolean canShowMR = false;
	
	/**
	 * Captured at construction, like adListener.
	 */
	protected boolean isTestMode = AdConfig.isTestMode();
	
	protected abstract int getAdWidth();
	
	protected abstract int getAdHeight();
	
	protected AdViewBase(Context context){
		super(context);
	}

	
	public AdViewBase(Activity context) {
		super(context);
	}

	public AdViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract void init()throws Exception;

	protected abstract void parseAd(JSONObject result, String responseString);

	protected abstract void loadRichMediaAd();

	protected abstract void loadBannerAd();

	protected abstract void getAd();

	protected abstract void resizeBanner(String width, int percentage, int barWidth);

	protected abstract void updateTimer();

	/**
	 * reverse selects the hide animation, otherwise the show animation. The first compared value
	 * fades (out over 700 ms, in over 1200 ms); the second slides horizontally by one parent width
	 * (out to the right, in from the left); the third slides vertically by one parent height (out
	 * downward, in from above). Slides last 900 ms and accelerate. A null or unmatched
	 * bannerAnimation yields null.
	 */
	protected Animation createAnimation(boolean reverse) {
			TranslateAnimation translateAnimation = null;
			Animation animation = null;
			if (reverse) {
				if (bannerAnimation != null && bannerAnimation.equals(decode(14, 82, 1))){
					animation = new AlphaAnimation(1.0f, 0f);
					animation.setDuration(700);

				}else if(bannerAnimation != null && bannerAnimation.equals(decode(8, 105, 10))){
					translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 1f,
							Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f);
					translateAnimation.setDuration(900);
					translateAnimation.setInterpolator(new AccelerateInterpolator());
					// Returning here gives the same result as falling through to the final return.
					return translateAnimation;
				}else if(bannerAnimation != null && bannerAnimation.equals(decode(0, 55, 5))){
					translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 1f);
					translateAnimation.setDuration(900);
					translateAnimation.setInterpolator(new AccelerateInterpolator());
					animation = translateAnimation;
				}
				
			} else {
				if (bannerAnimation != null && bannerAnimation.equals(decode(14, 82, 1))) {
					animation = new AlphaAnimation(0f, 1.0f);
					animation.setDuration(1200);
				}else if(bannerAnimation != null && bannerAnimation.equals(decode(8, 105, 10))){
					translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, -1f,
							Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f);
					translateAnimation.setDuration(900);
					translateAnimation.setInterpolator(new AccelerateInterpolator());
					return translateAnimation;
				}else if(bannerAnimation != null && bannerAnimation.equals(decode(0, 55, 5))){
					translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, -1.0f,
							Animation.RELATIVE_TO_PARENT, 0f);
					translateAnimation.setDuration(900);
					translateAnimation.setInterpolator(new AccelerateInterpolator());
					animation = translateAnimation;
				}
			}
			return animation;
		
	}
	
	public void setBannerAnimation(String animationType){
		// Null or unrecognised types are logged and replaced by the fade value, so createAnimation
		// gets a non-null result once this setter has run.
		if (animationType == null || !(animationType.equals(decode(14, 82, 1)) || animationType.equals(decode(8, 105, 10)) || animationType.equals(decode(0, 55, 5)))) {
			AdLog.error(decode(43, 21, 21) + animationType);
			animationType = decode(14, 82, 1);
		}
		bannerAnimation = animationType;
	}
	
	public void setPlacementType(String type){
		// Only two placement values are accepted; the first is the default.
		if (type == null || !(type.equals(decode(11, 62, 3)) || type.equals(decode(11, 44, 9)))) {
			AdLog.error(decode(43, 123, 36) + type);
			type = decode(11, 62, 3);
		}
		placementType = type;
	}
	
	public void setBannerType(String bannerType) {
		
		// Three banner types are accepted and logged at info level; anything else, including null,
		// is logged as an error and reset to the default.
		if (bannerType != null && (bannerType.equals(decode(11, 117, 4)) || bannerType.equals(decode(7, 67, 13))||
				bannerType.equals(decode(2, 5, 7)))){
			AdLog.info(decode(33, 85, 18) + bannerType);
			this.bannerType = bannerType;
			return;
		}
		AdLog.error(decode(43, 163, 18) + bannerType);
		this.bannerType = decode(11, 117, 4);
	}

	public void showMRinInApp(boolean canShowMR) {
		this.canShowMR = canShowMR;
	}

	public abstract void stopAd();
	
	public abstract void loadAd();
	
	private static final byte[] encodedData = {0, -67, -98, -99, 1, -2, 0, 15, -19, 4, 9, 6, -5, 9, -14, 8, 1, -5, 8, -4, 12, -6,
			2, 1, -2, -10, -37, -8, 21, -11, 3, 5, 68, -65, -13, 5, -4, 12, -19, 11, -6, 1, 78, -84, -5, 9, 11, 43, 26,
			-5, -6, 15, -13, -1, -1, 11, -11, 11, 8, -11, 5, -1, 17, -5, -11, -8, 9, -5, 2, 3, -5, 9, 8, 1, -5, -12, 8,
			14, -19, 13, 2, -17, 19, -13, 7, -5, 7, 5, -3, -1, -18, -15, 0, 11, -5, 7, 71, -66, 1, -13, 0, 9, -13, 82,
			-84, -5, 9, 11, 43, 26, 7, -1, -14, 21, -21, 5, 16, -19, 9, 2, -1, -12, -5, 13, -15, 0, 15, -3, -37, -8, 21,
			-11, 3, 5, 68, -80, 4, 11, -2, -2, -8, 8, -9, -6, 84, -84, -5, 9, 11, 69, -70, -9, -3, 82, -82, 9, 6, -5,
			72, -77, 8, 1, -5, 8, 39, 26, 1, -20, -37, -8, 21, -11, 3, 5, 68, -66, 1, -13, 0, 9, -13, 82, -84, -5, 9,
			11, 43, 26};

	// Each character after the first is the previous one minus the next table entry.
	private static String decode(int firstChar, int offset, int lengthDelta) {
		// Length is lengthDelta + 3, and currentPos is increased before each read, so entries
		// start at offset + 5. For decode(14, 82, 1) the result has 4 characters built from
		// entries 87, 88 and 89.
		int currentChar = 116 - firstChar;
		int currentPos = offset + 4;
		int dataLen = lengthDelta + 3;
		byte[] output = new byte[dataLen];
		int outputPos = 0;
		while (true) {
			output[outputPos] = (byte) currentChar;
			if (outputPos == dataLen - 1) {
				return new String(output, 0).intern();
			}
			outputPos++;
			currentPos++;
			currentChar -= encodedData[currentPos];
		}
	}
}
