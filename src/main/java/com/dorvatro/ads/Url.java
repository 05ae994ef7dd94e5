package com.dorvatro.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The ad server's addresses. The host app may point the SDK at another server with the
 * meta-data SERVER_URL_KEY in its manifest; each UrlKey then has its own path under it.
 */
final class Url {

    static final String SERVER_URL_KEY = "com.dorvatro.ads.SERVER_URL";

    enum UrlKey {
        smartwall, ol, appwall, rmi, video, banner
    }

    private static String serverUrl;

    private Url() {
    }

    static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            serverUrl = info.metaData == null ? null : info.metaData.getString(SERVER_URL_KEY);
        } catch (Exception e) {
            AdLog.errorSilent("Url", e);
        }
    }

    /** The key's address on the configured server, or the given URL when none is configured. */
    static String getUrl(UrlKey key, String url) {
        if (serverUrl == null || serverUrl.isEmpty()) {
            return url;
        }
        return (serverUrl.endsWith("/") ? serverUrl : serverUrl + "/") + key;
    }
}
