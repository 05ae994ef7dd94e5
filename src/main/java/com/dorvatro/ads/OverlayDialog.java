package com.dorvatro.ads;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * The overlay ad, shown over AdActivity.
 */
final class OverlayDialog extends Dialog {

    OverlayDialog(AdActivity activity) {
        super(activity);
    }

    static void handleAdResponse(Context context, JSONObject json, HandlerAdListener listener) {
        // filled by the overlay work
    }
}
