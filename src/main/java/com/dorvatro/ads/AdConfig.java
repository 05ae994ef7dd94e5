/*
 * Holds two kinds of state. The static fields are process-wide SDK settings that the host sets and
 * the rest of the SDK reads; the last write wins, and before any setter runs they are 0, null or
 * false. An instance is one banner read from a JSON response, with absent keys giving empty
 * strings, 0, false or null. It also tracks which of its event URLs have been sent, so getEventUrl
 * stops returning a URL once markEventSent has marked it.
 */
package com.dorvatro.ads;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The host app's settings for the SDK, given through the static setters before Main is created.
 * An instance is the configuration of one banner ad.
 */
public final class AdConfig {

    /** The full-screen ad types. */
    public enum AdType {
        /**
         * The names are used as they stand: Runner passes command words to valueOf, and AdCache
         * builds preference keys from them, e.g. json_interstitial.
         */
        smartwall, overlay, appwall, interstitial, video
    }

    private static int appId;
    private static String apiKey;
    private static AdListener adListener;
    private static boolean testMode;
    private static boolean cachingEnabled;
    private static boolean showErrorDialog;
    /**
     * Sent as placement_id in every request that AdRequest builds, as "0" while unset.
     */
    private static int placementId;

    public static int getAppId() {
        return appId;
    }

    public static void setAppId(int appId) {
        AdConfig.appId = appId;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String apiKey) {
        AdConfig.apiKey = apiKey;
    }

    public static AdListener getAdListener() {
        return adListener;
    }

    public static void setAdListener(AdListener adListener) {
        AdConfig.adListener = adListener;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        AdConfig.testMode = testMode;
    }

    public static boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public static void setCachingEnabled(boolean cachingEnabled) {
        AdConfig.cachingEnabled = cachingEnabled;
    }

    public static boolean isShowErrorDialog() {
        return showErrorDialog;
    }

    public static void setShowErrorDialog(boolean showErrorDialog) {
        AdConfig.showErrorDialog = showErrorDialog;
    }

    public static int getPlacementId() {
        return placementId;
    }

    public static void setPlacementId(int placementId) {
        AdConfig.placementId = placementId;
    }

    // One banner ad, as AdView.parseAd reads it from the banner response.
    private int contentType;
    private String contentUrl;
    private String adType;
    private String adCode;
    private String postUrl;
    private String fieldName;
    private String firstValue;
    private String secondValue;
    private String actionType;
    private String actionData;
    private String actionTitle;
    private String clickUrl;
    private boolean directClick;
    private String[] impressionTrackers;
    private String[] clickTrackers;
    /** The event URLs under their event numbers (AdViewBase's EVENT_BANNER_ constants). */
    private JSONObject eventUrls;
    /**
     * Events already sent; it is read and changed only under the instance lock, in getEventUrl and
     * markEventSent.
     */
    private final Set<Integer> sentEvents = new HashSet<Integer>();
    private boolean errorReporting;

    /**
     * Missing keys never throw: optString gives "", optInt 0, optBoolean false, and optJSONObject
     * null, which getEventUrl treats as having no events.
     */
    AdConfig(JSONObject json) {
        contentType = json.optInt("contentType");
        contentUrl = json.optString("contentUrl");
        adType = json.optString("adType");
        adCode = json.optString("adCode");
        postUrl = json.optString("postUrl");
        fieldName = json.optString("fieldName");
        firstValue = json.optString("firstValue");
        secondValue = json.optString("secondValue");
        actionType = json.optString("actionType");
        actionData = json.optString("actionData");
        actionTitle = json.optString("actionTitle");
        clickUrl = json.optString("clickUrl");
        directClick = json.optBoolean("directClick");
        // The tracker lists are read through DeviceInfo and can be replaced later through their
        // setters.
        impressionTrackers = DeviceInfo.getJsonStringArray("impressionTrackers", json);
        clickTrackers = DeviceInfo.getJsonStringArray("clickTrackers", json);
        eventUrls = json.optJSONObject("eventUrls");
        errorReporting = json.optBoolean("errorReporting");
    }

    int getContentType() {
        return contentType;
    }

    String getContentUrl() {
        return contentUrl;
    }

    String getAdType() {
        return adType;
    }

    String getAdCode() {
        return adCode;
    }

    String getPostUrl() {
        return postUrl;
    }

    String getFieldName() {
        return fieldName;
    }

    String getFirstValue() {
        return firstValue;
    }

    String getSecondValue() {
        return secondValue;
    }

    String getActionType() {
        return actionType;
    }

    String getActionData() {
        return actionData;
    }

    String getActionTitle() {
        return actionTitle;
    }

    String getClickUrl() {
        return clickUrl;
    }

    boolean isDirectClick() {
        return directClick;
    }

    String[] getImpressionTrackers() {
        return impressionTrackers;
    }

    void setImpressionTrackers(String[] urls) {
        impressionTrackers = urls;
    }

    String[] getClickTrackers() {
        return clickTrackers;
    }

    void setClickTrackers(String[] urls) {
        clickTrackers = urls;
    }

    /** The event's URL, or null when there is none or it has been sent. */
    synchronized String getEventUrl(int event) {
        // The event number is looked up as its decimal string, e.g. event 3 under the key "3"; a
        // missing key gives null.
        return eventUrls == null || sentEvents.contains(event) ? null : eventUrls.optString(String.valueOf(event), null);
    }

    synchronized void markEventSent(int event) {
        // A mark lasts for the instance's life and nothing clears it, so getEventUrl returns an
        // event's URL until it is marked and never after.
        sentEvents.add(event);
    }

    boolean isErrorReportingEnabled() {
        return errorReporting;
    }
}
