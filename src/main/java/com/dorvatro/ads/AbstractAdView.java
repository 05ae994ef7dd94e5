package com.dorvatro.ads;

import android.app.Activity;

/**
 * The 360 banner: the banner view that Main adds at the bottom of an activity.
 */
final class AbstractAdView extends AdView {

    AbstractAdView(Activity activity, String kind) {
        super(activity);
    }

    static boolean isShowing() {
        return false;
    }
}
