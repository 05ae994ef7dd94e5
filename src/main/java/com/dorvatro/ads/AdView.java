package com.dorvatro.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The banner view: inline in an app's layout, or the 360 banner that Main adds. Once loadAd is
 * called it fetches a banner, shows it, and fetches the next every REFRESH_AD seconds while it is
 * attached to a window.
 */
public class AdView extends AdViewBase {

    HandlerAdListener messageHandler;
    /** False while a request is on its way; a click on the banner sets it again. */
    boolean canFetchAd = true;
    /** Uptime of the last request; 0, as after a click, fetches at the next tick. */
    long lastAdFetchedTime;

    private AdConfig ad;
    private JSONObject adJson;
    /** The banner shown last; the others on the view are on their way out. */
    private View current;
    private boolean running;

    /** MraidView's messages: -3 closes the rich-media banner, -4 reports its failure. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if ((msg.what == -3 || msg.what == -4) && current instanceof MraidView) {
                removeView(current);
                current = null;
            }
        }
    };

    private final Runnable timer = new Runnable() {
        public void run() {
            updateTimer();
        }
    };

    /** Called at the end of a banner's animation: drops the banners that are no longer shown. */
    private final Callback removeOld = new Callback() {
        public void invoke() {
            handler.post(new Runnable() {
                public void run() {
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        if (getChildAt(i) != current) {
                            removeViewAt(i);
                        }
                    }
                }
            });
        }
    };

    public AdView(Activity activity) {
        super(activity);
        initView();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        try {
            init();
        } catch (Exception e) {
            AdLog.errorWithThrowable("AdView", e);
        }
    }

    /** The banner's width or height in dp: by banner type, and on a screen as wide as the tablet banner its size. */
    private int size(boolean width) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (BANNER_TYPE_MEDIUM_RECTANGLE.equals(bannerType)) {
            return width ? BANNER_MEDIUM_RECTANGLE_WIDTH : BANNER_MEDIUM_RECTANGLE_HEIGHT;
        }
        if (metrics.widthPixels / metrics.density >= BANNER_WIDTH_TABLET) {
            return width ? BANNER_WIDTH_TABLET : BANNER_HEIGHT_TABLET;
        }
        return width ? BANNER_WIDTH_MOBILE : BANNER_HEIGHT_MOBILE;
    }

    @Override
    protected int getAdWidth() {
        return (int) (size(true) * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected int getAdHeight() {
        return (int) (size(false) * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void init() throws Exception {
        messageHandler = new HandlerAdListener(handler, adListener);
    }

    @Override
    protected void parseAd(JSONObject result, String responseString) {
        AdLog.info("Banner: " + responseString);
        ad = new AdConfig(result);
        adJson = result;
        if (canShowMR && BANNER_TYPE_RICH_MEDIA.equals(ad.getAdType())) {
            loadRichMediaAd();
        } else {
            loadBannerAd();
        }
    }

    @Override
    protected void loadRichMediaAd() {
        show(new MraidView((Activity) getContext(), adJson, handler));
    }

    @Override
    protected void loadBannerAd() {
        try {
            show(new ImageBanner(getContext(), size(true), size(false), null, ad, removeOld, isTestMode, this));
        } catch (Exception e) {
            AdLog.errorWithThrowable("Banner", e);
            messageHandler.onAdError(e.getMessage());
        }
    }

    /** Puts the banner on the view, animating it in and the one before it out. */
    private void show(View banner) {
        View old = current;
        current = banner;
        addView(banner, new LayoutParams(getAdWidth(), getAdHeight(), Gravity.CENTER));
        Animation in = createAnimation(false);
        if (in != null) {
            banner.startAnimation(in);
            if (old != null) {
                old.startAnimation(createAnimation(true));
            }
        }
        // An ImageBanner drops the old banners when its animation ends; a MraidView does not.
        if (in == null || !(banner instanceof ImageBanner)) {
            removeOld.invoke();
        }
    }

    @Override
    protected void getAd() {
        canFetchAd = false;
        lastAdFetchedTime = SystemClock.uptimeMillis();
        new ResultCallback<String>() {
            public void start() {
                try {
                    Url.init(getContext());
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("banner_type", bannerType));
                    params.add(new BasicNameValuePair("placement_type", placementType));
                    new Thread(new HttpPostTask(getContext(), this, params, Url.getUrl(Url.UrlKey.banner, null), 0, true),
                            "Banner").start();
                } catch (Exception e) {
                    AdLog.errorWithThrowable("Banner request", e);
                    canFetchAd = true;
                }
            }

            public void onResult(final String response) {
                handler.post(new Runnable() {
                    public void run() {
                        canFetchAd = true;
                        if (response == null) {
                            messageHandler.noAdListener();
                            return;
                        }
                        try {
                            parseAd(new JSONObject(response), response);
                        } catch (Exception e) {
                            messageHandler.onAdError(e.getMessage());
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void resizeBanner(String width, int percentage, int barWidth) {
        // Nothing calls it.
    }

    /** A tick: fetches when no request is on its way and the refresh time has passed, once a second while attached. */
    @Override
    protected void updateTimer() {
        handler.removeCallbacks(timer);
        if (!running || getWindowToken() == null) {
            return;
        }
        if (canFetchAd && (lastAdFetchedTime == 0
                || SystemClock.uptimeMillis() - lastAdFetchedTime >= REFRESH_AD * 1000L)) {
            getAd();
        }
        handler.postDelayed(timer, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(timer);
        super.onDetachedFromWindow();
    }

    @Override
    public void stopAd() {
        running = false;
        handler.removeCallbacks(timer);
    }

    @Override
    public void loadAd() {
        running = true;
        canFetchAd = true;
        lastAdFetchedTime = 0;
        updateTimer();
    }
}
