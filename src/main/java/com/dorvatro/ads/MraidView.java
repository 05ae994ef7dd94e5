package com.dorvatro.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import org.json.JSONObject;

/**
 * A WebView that shows an MRAID ad, with an mraid bridge (close, open) and a close control, and
 * tells its handler 0 when the page is ready, -3 to close, -4 on an error.
 */
@SuppressWarnings("deprecation")
final class MraidView extends WebView {

    private final Handler handler;
    private final Button close;
    private String[] impressionTrackers, clickTrackers;
    private boolean ready;

    // The ad: "html" (its markup) or "url" (its page); "impressionTrackers", "clickTrackers" (URL arrays).
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    MraidView(Activity activity, JSONObject ad, final Handler handler) {
        super(activity);
        this.handler = handler;
        getSettings().setJavaScriptEnabled(true);
        // Before API 17 page script can reach any public method of a bridge through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(new Object() {

                @JavascriptInterface
                public void close() {
                    closeAd();
                }

                @JavascriptInterface
                public void open(String url) {
                    IntentLauncher.openUrl(getContext().getApplicationContext(), url);
                    sendTrackers(clickTrackers);
                    clickTrackers = null;
                }
            }, "mraid");
        }
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!ready) {
                    ready = true;
                    sendTrackers(impressionTrackers);
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AdLog.error("Error occurred while loading ad: " + description);
                handler.sendEmptyMessage(-4);
            }
        });
        close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new MraidView$1(this));
        addView(close, new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0));

        if (ad == null) {
            ad = new JSONObject();
        }
        impressionTrackers = DeviceInfo.getJsonStringArray("impressionTrackers", ad);
        clickTrackers = DeviceInfo.getJsonStringArray("clickTrackers", ad);
        String html = ad.optString("html");
        String url = ad.optString("url");
        if (!html.isEmpty()) {
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else if (!url.isEmpty()) {
            loadUrl(url);
        } else {
            AdLog.error("Ad has neither html nor url");
            handler.sendEmptyMessage(-4);
        }
    }

    /** Keeps the close control at the top right. */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        close.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, width - close.getMeasuredWidth(), 0));
    }

    /** Closes the ad. */
    final void closeAd() {
        handler.sendEmptyMessage(-3);
    }

    /** Sends the tracking URLs, if any, on a thread of their own. */
    static void sendTrackers(String[] urls) {
        if (urls != null && urls.length > 0) {
            new Thread(new UrlFetcher(DeviceInfo.getAndroidId(), urls), "ad_trackers").start();
        }
    }
}
