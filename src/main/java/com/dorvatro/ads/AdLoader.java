package com.dorvatro.ads;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Keeps an interstitial (MRAID) ad's configuration and starts AdActivity to show it.
 */
final class AdLoader {

    private static JSONObject config;

    AdLoader(Context context, JSONObject json, HandlerAdListener listener) {
        config = json;
        startAdActivity(context, AdActivity.KIND_MRAID);
    }

    static JSONObject getConfig() {
        return config;
    }

    static void clearConfig(JSONObject newConfig) {
        config = newConfig;
    }

    /** Starts AdActivity for the ad kind; onCreate tells an overlay by its kind alone. */
    static void startAdActivity(Context context, String adKind) {
        final Intent adIntent = new Intent(context, AdActivity.class);
        adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        adIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        adIntent.setAction(AdActivity.ACTION_MRAID);
        adIntent.putExtra(AdActivity.EXTRA_AD_KIND, adKind);
        context.startActivity(adIntent);
    }
}
