package com.dorvatro.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * The overlay ad, shown over AdActivity once its image or page has loaded: a tap opens its click
 * URL, the close control dismisses it, and dismissing it finishes AdActivity. Back leaves it
 * showing, as AdActivity ignores back for an overlay.
 */
final class OverlayDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnTouchListener,
        View.OnClickListener {

    // The response: "url" (the image or page shown), "clickUrl"; "impressionTrackers", "clickTrackers" (URL arrays).
    private static String url, clickUrl;
    private static String[] impressionTrackers, clickTrackers;

    private final AdActivity activity;

    @SuppressWarnings("deprecation")
    OverlayDialog(final AdActivity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setOnDismissListener(this);

        final WebView webView = new WebView(activity);
        webView.setOnTouchListener(this);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String page) {
                if (!isShowing() && !activity.isFinishing()) {
                    show();
                    MraidView.sendTrackers(impressionTrackers);
                    impressionTrackers = null;
                    if (AdConfig.getAdListener() != null)
                        AdConfig.getAdListener().onAdShowing();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AdLog.error("Error occurred while loading overlay: " + description);
                if (AdConfig.getAdListener() != null)
                    AdConfig.getAdListener().onAdError("Error occurred while loading ad.");
                activity.finish();
            }
        });
        final Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(this);

        final FrameLayout layout = new FrameLayout(activity);
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(layout);
        webView.loadUrl(url);
    }

    /** A tap on the ad opens its click URL and sends its click trackers. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            IntentLauncher.openUrl(activity.getApplicationContext(), clickUrl);
            MraidView.sendTrackers(clickTrackers);
            clickTrackers = null;
            dismiss();
        }
        return false;
    }

    /** The close control. */
    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }

    /** Keeps the ad and starts AdActivity to show it, when it has its image or page and click URL. */
    static void handleAdResponse(Context context, JSONObject json, HandlerAdListener listener) {
        url = json.optString("url");
        clickUrl = json.optString("clickUrl");
        impressionTrackers = DeviceInfo.getJsonStringArray("impressionTrackers", json);
        clickTrackers = DeviceInfo.getJsonStringArray("clickTrackers", json);
        if (url.isEmpty() || clickUrl.isEmpty()) {
            AdLog.warn("Overlay ad without url or clickUrl");
            listener.noAdListener();
            return;
        }
        AdLoader.startAdActivity(context, AdActivity.KIND_OVERLAY);
    }
}
