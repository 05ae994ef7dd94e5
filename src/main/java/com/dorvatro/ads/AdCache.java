package com.dorvatro.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Main's base: the SDK's state that outlives the app's process, kept in SharedPreferences: the
 * enabled flag, the times before which no new request of a kind is sent, each type's cached
 * response, the cached video pair and the smartwall flag.
 */
abstract class AdCache {

    /** The activity the SDK was created with. */
    static Context context;

    static final String PREFS = "com.dorvatro.ads.cache";
    private static final String SDK_ENABLED = "sdk_enabled";
    private static final String NEXT_AD_CALL = "next_ad_call";
    private static final String NEXT_VIDEO_CALL = "next_video_call";
    private static final String NEXT_360_CALL = "next_360_call";
    private static final String JSON = "json_";
    private static final String VIDEO_XML = "video_xml";
    private static final String VIDEO_URL = "video_url";
    private static final String SMARTWALL = "smartwall_ad";

    /** How long after a full-screen request the next one of its kind may be sent. */
    static final long AD_CALL_INTERVAL = 10 * 1000L;
    static final long VIDEO_CALL_INTERVAL = 30 * 1000L;
    static final long BANNER_360_CALL_INTERVAL = 20 * 1000L;

    AdCache(Activity activity) {
        context = activity;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void enableSDK(Context context) {
        prefs(context).edit().putBoolean(SDK_ENABLED, true).commit();
    }

    final boolean isSDKEnabled(Context context) {
        return prefs(context).getBoolean(SDK_ENABLED, false);
    }

    static void setNextAdCallTime(Context context) {
        prefs(context).edit().putLong(NEXT_AD_CALL, System.currentTimeMillis() + AD_CALL_INTERVAL).commit();
    }

    final long getNextAdCallTime(Context context) {
        return prefs(context).getLong(NEXT_AD_CALL, 0);
    }

    final long getNextVideoAdCallTime(Context context) {
        return prefs(context).getLong(NEXT_VIDEO_CALL, 0);
    }

    final void setNextVideoAdCall() {
        prefs(context).edit().putLong(NEXT_VIDEO_CALL, System.currentTimeMillis() + VIDEO_CALL_INTERVAL).commit();
    }

    final void setNext360AdCallTime() {
        prefs(context).edit().putLong(NEXT_360_CALL, System.currentTimeMillis() + BANNER_360_CALL_INTERVAL).commit();
    }

    /** True when an ad of the type is cached and waits for showCachedAd. */
    final boolean isAdAvailable(AdConfig.AdType adType) {
        if (adType == AdConfig.AdType.video) {
            String[] video = getVideoAdJson();
            return video[0] != null && !video[0].equals("") && video[1] != null && !video[1].equals("");
        }
        String json = getJson(adType);
        return json != null && !json.equals("");
    }

    final String getJson(AdConfig.AdType adType) {
        return prefs(context).getString(JSON + adType, null);
    }

    final void saveJson(AdConfig.AdType adType, String json) {
        prefs(context).edit().putString(JSON + adType, json).commit();
    }

    /** A video is cached as its pair, which goes with it. */
    final void deleteJson(AdConfig.AdType adType) {
        if (adType == AdConfig.AdType.video) {
            deleteVideoJson();
        }
        prefs(context).edit().remove(JSON + adType).commit();
    }

    /** The cached video: the VAST document and the URL of its media file. */
    final String[] getVideoAdJson() {
        SharedPreferences prefs = prefs(context);
        return new String[] {prefs.getString(VIDEO_XML, null), prefs.getString(VIDEO_URL, null)};
    }

    final void saveVideoJson(String xml, String mediaUrl) {
        prefs(context).edit().putString(VIDEO_XML, xml).putString(VIDEO_URL, mediaUrl).commit();
    }

    final void deleteVideoJson() {
        prefs(context).edit().remove(VIDEO_XML).remove(VIDEO_URL).commit();
    }

    final void setSmartWallAd(boolean smartwall) {
        prefs(context).edit().putBoolean(SMARTWALL, smartwall).commit();
    }

    final boolean isSmartwallAd() {
        return prefs(context).getBoolean(SMARTWALL, false);
    }

    /** The SDK shows no EULA of its own. */
    final boolean isEulaShowing() {
        return false;
    }

    public abstract void startInterstitialAd(AdConfig.AdType adType);

    protected abstract void parseAdJson(String json);

    public abstract void start360BannerAd(Activity activity);

    public abstract void showCachedAd(AdConfig.AdType adType) throws Exception;

    public abstract void remove360BannerAd(Activity activity);
}
