package com.dorvatro.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            start(context, new Intent(context, BrowserActivity.class).setData(uri));
        } else {
            start(context, new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /** Opens the link in the app that takes it, else in the SDK's browser. */
    static void openDeepLink(Context context, String link) {
        Uri uri = Uri.parse(link);
        try {
            start(context, new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            AdLog.warn("No app for " + link + ", opening it in the browser");
            start(context, new Intent(context, BrowserActivity.class).setData(uri));
        }
    }

    static void sendShareIntent(Context context, String subject, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(share, null));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
