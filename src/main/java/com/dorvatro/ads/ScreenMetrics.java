package com.dorvatro.ads;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Sizes taken from the device's screen.
 */
final class ScreenMetrics {

    private ScreenMetrics() {
    }

    /**
     * The banner's height in pixels: the tablet height where the screen is wide enough for the
     * tablet banner, else the mobile height.
     */
    static int getBannerHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        int height = widthDp >= AdViewBase.BANNER_WIDTH_TABLET ? AdViewBase.BANNER_HEIGHT_TABLET
                : AdViewBase.BANNER_HEIGHT_MOBILE;
        return (int) (height * metrics.density + 0.5f);
    }
}
