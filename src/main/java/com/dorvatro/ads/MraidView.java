package com.dorvatro.ads;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A WebView that shows an MRAID ad and tells its handler 0 when ready, -3 to close, -4 on error.
 */
final class MraidView extends WebView {

    private final Handler handler;

    MraidView(Activity activity, JSONObject ad, Handler handler) {
        super(activity);
        this.handler = handler;
    }

    /** Closes the ad. */
    final void b() {
        handler.sendEmptyMessage(-3);
    }
}
