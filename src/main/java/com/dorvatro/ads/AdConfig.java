package com.dorvatro.ads;

/**
 * The host app's settings for the SDK, given through the static setters before Main is created.
 * An instance is the configuration of one banner ad.
 */
public final class AdConfig {

    /** The full-screen ad types. */
    public enum AdType {
        smartwall, overlay, appwall, interstitial, video
    }

    private static int appId;
    private static String apiKey;
    private static AdListener adListener;
    private static boolean testMode;
    private static boolean cachingEnabled;
    private static boolean showErrorDialog;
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

    // One banner ad (BANNER SECTION: filled by the banner work).
    int getContentType() { return 0; }
    String getContentUrl() { return null; }
    String getAdType() { return null; }
    String getAdCode() { return null; }
    String getPostUrl() { return null; }
    String getFieldName() { return null; }
    String getFirstValue() { return null; }
    String getSecondValue() { return null; }
    String getActionType() { return null; }
    String getActionData() { return null; }
    String getActionTitle() { return null; }
    String getClickUrl() { return null; }
    boolean isDirectClick() { return false; }
    String[] getImpressionTrackers() { return null; }
    void setImpressionTrackers(String[] urls) { }
    String[] getClickTrackers() { return null; }
    void setClickTrackers(String[] urls) { }
    String getEventUrl(int event) { return null; }
    void markEventSent(int event) { }
    boolean isErrorReportingEnabled() { return false; }
}
