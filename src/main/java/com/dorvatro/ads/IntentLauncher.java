package com.dorvatro.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts what a tap in an ad leads to: a web page in the SDK's browser, another scheme in the app
 * that takes it, a deep link, or the share chooser.
 */
final class IntentLauncher {

    private IntentLauncher() {
    }

    static void openUrl(Context context, String url) {
        // filled by the ad actions work
    }

    static void openDeepLink(Context context, String link) {
        // filled by the ad actions work
    }

    static void sendShareIntent(Context context, String subject, String text) {
        // filled by the ad actions work
    }
}
