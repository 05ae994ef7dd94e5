package com.dorvatro.ads;

import android.content.Context;

import org.json.JSONObject;

/**
 * Keeps an interstitial (MRAID) ad's configuration and starts AdActivity to show it.
 */
final class AdLoader {

    private static JSONObject config;

    AdLoader(Context context, JSONObject json, HandlerAdListener listener) {
        // filled by the interstitial work
    }

    static JSONObject getConfig() {
        return config;
    }

    static void clearConfig(JSONObject newConfig) {
        config = newConfig;
    }
}
