package com.dorvatro.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONObject;

/**
 * The banner view: inline in an app's layout, or the 360 banner that Main adds.
 */
public class AdView extends AdViewBase {

    HandlerAdListener messageHandler;
    boolean canFetchAd = true;
    long lastAdfetchedTime;

    public AdView(Activity activity) {
        super(activity);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getAdWidth() {
        return 0;
    }

    @Override
    protected int getAdHeight() {
        return 0;
    }

    @Override
    protected void init() throws Exception {
    }

    @Override
    protected void parseAd(JSONObject result, String responseString) {
    }

    @Override
    protected void loadRichMediaAd() {
    }

    @Override
    protected void loadBannerAd() {
    }

    @Override
    protected void getAd() {
    }

    @Override
    protected void resizeBanner(String width, int percentage, int barWidth) {
    }

    @Override
    protected void updateTimer() {
    }

    @Override
    public void stopAd() {
    }

    @Override
    public void loadAd() {
    }
}
