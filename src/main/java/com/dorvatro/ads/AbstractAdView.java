package com.dorvatro.ads;

import android.app.Activity;

/**
 * The 360 banner: the banner view that Main adds at the bottom of an activity, of the kind Main
 * names, loading as soon as it is built.
 */
final class AbstractAdView extends AdView {

    private static boolean showing;

    AbstractAdView(Activity activity, String kind) {
        super(activity);
        setBannerType(kind);
        loadAd();
    }

    /** Whether a 360 banner is on screen. */
    static boolean isShowing() {
        return showing;
    }

    @Override
    protected void onAttachedToWindow() {
        showing = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        showing = false;
        super.onDetachedFromWindow();
    }
}
