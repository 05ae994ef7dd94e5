/*
 * Shows an ad wall page in a WebView dialog hosted by AdActivity, and parses the server response
 * that leads to it. parseResponse stores the page URL and the impression and click tracking URLs
 * in static fields, then starts AdActivity. The dialog built there loads that URL, shows itself
 * once the page finishes and sends impression tracking. Any link the page follows is opened
 * outside through IntentLauncher, sends click tracking and closes the wall. Cancel, dismiss, load
 * errors and the page's closewin call all finish the host activity, and most string constants are
 * built at runtime by decodeString.
 */
package com.dorvatro.ads;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

final class AppWallDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * Static, so they carry data from parseResponse to the dialog instance created later; they
     * stay until the next successful response overwrites them. Tracking values are set to null
     * once sent, so each fires at most once per response.
     */
    private static String url, impressionUrl, clickUrl;
    /**
     * Array forms of the tracking URLs; each array is sent as one batch on a single thread by
     * sendTrackingRequest.
     */
    private static String[] impressionUrls, clickUrls;

    /**
     * The host activity, finished whenever the dialog closes or fails.
     */
    private final AdActivity activity;
    /**
     * May be null; dismissed when the page finishes loading or fails.
     */
    private final ProgressDialog progressDialog;

    /**
     * Needs a non-empty static url from parseResponse, otherwise it throws NullPointerException.
     * The dialog is not shown here but from onPageFinished, after loading completes.
     */
    protected AppWallDialog(final AdActivity activity, final ProgressDialog progressDialog) throws NullPointerException {
        super(activity);
        this.activity = activity;
        this.progressDialog = progressDialog;

        if(activity != null) {
            if(url != null && !url.isEmpty()) {

                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                setCancelable(true);
                // The back key cancels (onCancel then finishes the activity), while touches
                // outside the content are ignored.
                setCanceledOnTouchOutside(false);

                setOnCancelListener(this);
                setOnDismissListener(this);

                final DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
                // A 7 dp margin in pixels, truncated to int; for example density 2.0 gives 14 px
                // on each side.
                final int margin = (int) (metrics.density * 7f);

                final RelativeLayout appwallLayout = new RelativeLayout(activity);
                final RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                relLayoutParams.setMargins(margin, margin, margin, margin);
                relLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                appwallLayout.setLayoutParams(relLayoutParams);

                final WebView webView = new WebView(activity);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.getSettings().setJavaScriptEnabled(true);
                // Before API 17 page script can reach any public method of the bridge through reflection.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // jsBridge is an instance field initializer, which Java runs after
                    // super(activity) and before this body, so it is already set here; page script
                    // calls closewin through the decoded name.
                    webView.addJavascriptInterface(jsBridge, decodeString(decodeKey & 0x33, decodeKey & 0x33, obfuscatedBytes[325]));
                }
                // File and content access are turned off so the page cannot read local files or
                // content providers.
                webView.getSettings().setAllowFileAccess(false);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.getSettings().setAllowContentAccess(false);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                }

                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(final WebView webView, final String url) {
                        super.onPageFinished(webView, url);
                        // onPageFinished can fire more than once, for redirects or reloads; the
                        // isShowing check limits showing, impression tracking and onAdShowing to
                        // the first time.
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (!isShowing()) {
                                show();
                                if (impressionUrl != null && !impressionUrl.isEmpty()) {
                                    sendTrackingRequest(false, impressionUrl);
                                    impressionUrl = null;
                                }
                                if (impressionUrls != null && impressionUrls.length > 0) {
                                    sendTrackingRequest(true, impressionUrls);
                                    impressionUrls = null;
                                }
                                if(AdConfig.getAdListener() != null) {
                                    AdConfig.getAdListener().onAdShowing();
                                }
                            }
                        } catch (final Exception e) {
                            // If showing or notifying throws, the dialog is closed and the
                            // activity ends rather than staying open with no content.
                            try {
                                dismiss();
                            } catch (final Exception ignore) {
                            }
                            AppWallDialog.this.activity.finish();
                        }
                    }

                    @Override
                    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
                        // After any load error the dialog closes, the error is logged and
                        // reported, and the activity is finished even if the listener throws.
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            dismiss();
                            final String errorMsg = "Error occurred while loading AppWall: code " + errorCode + ", desc: " + description;
                            AdLog.error(errorMsg);
                            if(AdConfig.getAdListener() != null) {
                                AdConfig.getAdListener().onAdError(errorMsg);
                            }
                        } catch (final Throwable ignore) {
                            AdLog.error("Error occurred while loading AppWall: code " + errorCode + ", desc: " + description);
                        }
                        AppWallDialog.this.activity.finish();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        try {
                            // Every navigation the page attempts, including the ad click, goes to
                            // IntentLauncher instead of loading inside the WebView.
                            IntentLauncher.openUrl(AppWallDialog.this.activity.getApplicationContext(), url);
                            if (clickUrl != null && !clickUrl.isEmpty()) {
                                sendTrackingRequest(false, clickUrl);
                                clickUrl = null;
                            }
                            if (clickUrls != null && clickUrls.length > 0) {
                                sendTrackingRequest(true, clickUrls);
                                clickUrls = null;
                            }
                            try {
                                dismiss();
                            } catch (Exception ignore) {
                            }
                            AppWallDialog.this.activity.finish();
                            // True tells the WebView not to load the URL itself.
                            return true;

                        } catch (final Exception e) {
                            AdLog.warnWithThrowable("error: " + url, e);
                        }
                        // Reached only if opening or tracking threw; false lets the WebView load
                        // the URL in place, and the dialog stays open.
                        return false;
                    }
                });

                webView.setVerticalScrollBarEnabled(false); // gets rid of the right side border
                webView.setHorizontalScrollBarEnabled(false); //gets rid of the bottom border
                webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
                webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);

                final RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                webView.setLayoutParams(webViewLayoutParams);
                appwallLayout.addView(webView);

                setContentView(appwallLayout);
                // Loading starts only after the content view is set; showing waits for
                // onPageFinished.
                webView.loadUrl(url);

            } else {
                throw new NullPointerException(decodeString(obfuscatedBytes[26], decodeKey & 0x33, decodeKey & 0x3ba));
            }
        } else {
            throw new NullPointerException(decodeString(obfuscatedBytes[12], decodeKey & 0x33, decodeKey & 0x3d6));
        }
    }

    Object jsBridge = new Object() {

        // Events from the page are not handled
        @JavascriptInterface
        public void triggerEvent(final String eventName) {
        }

        // Lets the page close the wall: dismisses the dialog and finishes the host activity.
        @JavascriptInterface
        public void closewin() {
            try {
                dismiss();
            } catch (Exception ignore) {
            }
            AppWallDialog.this.activity.finish();
        }
    };

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        try {
            dismiss();
        } catch (Exception ignore) {
        }
        AppWallDialog.this.activity.finish();
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // Ties the end of the dialog to the host activity, so every dismissal finishes AdActivity.
        try {
            dismiss();
        } catch (Exception ignore) {
        }
        AppWallDialog.this.activity.finish();
    }

    /**
     * Accepts the response only when the status is 200 and the message matches the decoded
     * expected value. It then stores the page and tracking URLs and starts AdActivity, which
     * builds the dialog. Other statuses go to listener.reportError, JSON errors go to
     * noAdListener, and any other exception is only logged.
     */
    protected static void parseResponse(final Context context, final JSONObject response, final HandlerAdListener listener) {
        int statusCode;
        String message;
        try {
            // A null status reads as 0 and a null message as "", so both fall through to
            // reportError.
            statusCode = response.isNull(decodeString(34, obfuscatedBytes[34] + 1, decodeKey + 3)) ? 0 : response.getInt(decodeString(34, obfuscatedBytes[34] + 1, decodeKey + 3));
            message = response.isNull(decodeString(decodeKey & 0x33, decodeKey & 0x15f, decodeKey & 0x30))?"":response.getString(decodeString(decodeKey & 0x33, decodeKey & 0x15f, decodeKey & 0x30));
            if(statusCode == 200 && message.equals(decodeString(decodeKey & 0x33, (decodeKey & 0x33) | 0x12, ((decodeKey & 0x33) | 0x12) << 2))) {
                // getString throws JSONException when the key is absent, which leads to
                // noAdListener.
                url = response.getString(decodeString(-obfuscatedBytes[58], 85, 198));
                impressionUrls = DeviceInfo.getJsonStringArray(decodeString(30, obfuscatedBytes[126], 63), response);
                clickUrls = DeviceInfo.getJsonStringArray(decodeString(28, obfuscatedBytes[27], obfuscatedBytes[27] | 0x94), response);
                // A null value becomes "", which onPageFinished's isEmpty check skips, so no
                // request is sent.
                impressionUrl = response.isNull(decodeString(34, obfuscatedBytes[126], obfuscatedBytes[83]))?"":response.getString(decodeString(34, obfuscatedBytes[126], obfuscatedBytes[83]));
                clickUrl = response.isNull(decodeString(-obfuscatedBytes[4], obfuscatedBytes[27], -obfuscatedBytes[13]))?"":response.getString(decodeString(-obfuscatedBytes[4], obfuscatedBytes[27], -obfuscatedBytes[13]));
                // An empty url launches nothing.
                if(url != null && !url.isEmpty()) {
                    // The next ad call time is recorded only when there is a page to show, before
                    // the launch.
                    AdCache.setNextAdCallTime(context);
                    final Intent adIntent = new Intent(context, AdActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
                    // CLEAR_TOP clears activities above an existing AdActivity instance, and
                    // EXCLUDE_FROM_RECENTS keeps the task out of the recents list.
                    adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    adIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // The action and extra values are decoded at runtime like the other keys.
                    adIntent.setAction(decodeString(-obfuscatedBytes[4], decodeKey & 0x153, (decodeKey & 0x153) | 0x18));
                    adIntent.putExtra(decodeString(34, decodeKey & 0x153, -obfuscatedBytes[58]), decodeString(-obfuscatedBytes[47], -obfuscatedBytes[47] - 5, (-obfuscatedBytes[47] - 5) | 0xd0));
                    try {
                        context.startActivity(adIntent);
                    } catch (final ActivityNotFoundException e) {
                        // Thrown when no activity matches the intent; it is logged, and no
                        // listener callback is made.
                        AdLog.error(AdActivity.class.getSimpleName() + decodeString(obfuscatedBytes[83], obfuscatedBytes[83], obfuscatedBytes[83] | 0x15d));
                    }
                }
            }else {
                listener.reportError(statusCode, message);
            }
        } catch (final JSONException e) {
            // A malformed or incomplete response is treated as no ad.
            AdLog.errorWithThrowable(decodeString(obfuscatedBytes[118], -obfuscatedBytes[58], decodeKey & 0x39f), e);
            listener.noAdListener();
        } catch (final Exception e) {
            AdLog.errorWithThrowable(decodeString(obfuscatedBytes[64], -obfuscatedBytes[58], 267), e);
        }
    }

    /**
     * Synchronized on the dialog instance. Varargs accept either one URL or an array. In test mode
     * nothing is sent and only a log line is written.
     */
    private synchronized void sendTrackingRequest(final boolean forSW, final String... urls) {
        try {
            if(!AdConfig.isTestMode()) {
                if (urls != null && urls.length > 0) {
                    if (forSW) {
                        // Batch path: one named thread fetches every URL with the Android ID.
                        final Thread urlFetcherThread = new Thread(new UrlFetcher(DeviceInfo.getAndroidId(), urls), decodeString(29, decodeKey & 0x153, (decodeKey & 0x153) | 0x36));
                        urlFetcherThread.start();
                    } else {
                        // Single path: only urls[0] is fetched. start runs on the calling thread
                        // and launches the fetcher thread, and the response is logged through
                        // onResult.
                        final ResultCallback<String> callback = new ResultCallback<String>() {
                            @Override
                            public void start() {
                                final Thread urlFetcherThread = new Thread(new UrlFetcher(DeviceInfo.getAndroidId(), urls[0], this), "appwall_imp");
                                urlFetcherThread.start();
                            }

                            @Override
                            public void onResult(final String response) {
                                AdLog.info("Appwall Result: " + response);
                            }
                        };
                        HttpPostTask.isOnline(activity);
                        callback.start();
                    }
                } else {
                    // A null or empty URL list is only logged.
                    AdLog.info(decodeString(-obfuscatedBytes[119], decodeKey & 0x33, obfuscatedBytes[10]));
                }
            }else {
                AdLog.info(decodeString(obfuscatedBytes[56], decodeKey & 0x33, (decodeKey & 0x33) | 0x10a));
            }
        } catch(final Exception e) {
            AdLog.warnWithThrowable(decodeString(27, decodeKey & 0x33, 26), e);
        }
    }

    /**
     * Read by decodeString, where each call uses a contiguous run starting at index 357 minus
     * position.
     */
    private static final byte[] obfuscatedBytes = { 20,80,-56,126,-31,4,48,24,-75,-12,81,-84,11,-14,-6,10,-11,11,-1,54,10,-82,2,5,2,-20,12,67,-67,-5,-2,66,-75,-13,82,-75,-7,76,-47,-22,-15,3,1,-1,-16,-3,68,-38,-5,78,-87,1,4,74,-80,-9,7,-2,-37,66,-75,-7,76,-86,13,-16,-3,82,-79,-4,9,-3,53,12,-53,-20,-11,8,-7,-7,5,69,-75,0,-9,-3,-5,11,-1,40,-47,-2,1,-5,80,-75,-7,76,-35,-49,-2,23,-12,-13,-2,74,-84,11,-16,1,-1,-1,-7,12,41,24,-24,-3,17,-21,-3,0,-43,1,4,-10,73,-68,-5,2,-4,-14,-1,76,-87,1,4,74,-80,-9,7,-2,-11,1,4,-10,10,-5,-5,2,-4,-14,-1,-36,16,-2,-4,-16,-2,1,4,-36,-19,9,4,-8,-13,-7,87,-84,11,-3,68,-69,0,-15,76,-80,-3,-7,82,-68,-5,67,-80,-9,7,-2,60,-49,-2,23,-12,-13,-2,74,-87,1,4,74,-69,0,-15,76,-80,-3,-7,82,-68,-5,67,-80,-9,7,-2,60,-47,-2,1,-5,80,-75,-7,76,-35,-49,-2,23,-12,-13,-2,74,-76,-11,2,-1,50,24,-17,-2,-9,20,-13,-2,11,-12,-6,-5,-11,1,4,-10,73,-68,-5,2,-4,-14,-1,76,-87,1,4,74,-80,-9,7,-2,-17,-2,-9,20,-13,-2,9,-5,-49,-2,-9,20,-13,-2,74,-82,13,-19,15,-14,-8,81,-80,-9,7,-2,-6,-5,15,-5,-5,2,-4,-14,-1,-38,-5,12,-5,2,-4,-14,-1,76,-87,1,4,74,-80,-9,7,-2,-5,-18,-7,7,9,6,-16,-2,16,-8,0,-49,-2,-9,20,-13,-2,74,-71,-15,-2,1,-5,-11,1,4,-10,10,-24,1,4,-49,-2,-9,20,-13,-2,-6,-5,-7,1,4 };
    /**
     * Each call site combines this with masks or offsets to form decodeString arguments.
     */
    private static int decodeKey = 0xED;

    // Builds a string of (40 - initSeed) chars: each char is the previous one minus the next table byte minus 2
    private static String decodeString(final int initSeed, final int endPosition, final int position) {
        // The output length is 40 minus initSeed; for example, initSeed 34 gives a 6-byte buffer
        // and reads 5 table bytes.
        int positionCode = 40 - initSeed;
        final byte[] bArr = obfuscatedBytes;
        // The first character is endPosition plus 32.
        int endPos = endPosition + 32;
        int pos = 0;
        // Index of the first table byte read; for example, position 198 starts at index 159.
        int seed = 357 - position;
        final byte[] bArr1 = new byte[positionCode];
        positionCode--;
        int previous = 0;
        int delta = 0;
        int flag;
        // The table is assigned a literal, so in practice flag starts at 1, and the first step
        // writes the first character.
        if(bArr == null) {
            previous = endPos;
            delta = positionCode;
            flag = 0;
        } else {
            flag = 1;
        }
        // Steps alternate: with flag 1 the current value is stored and the next table byte
        // fetched, and with flag 0 the next value is computed from it.
        while(true) {
            if(flag != 0) {
                // The cast to byte wraps any value outside -128..127.
                bArr1[pos] = (byte) endPos;
                if(pos == positionCode) {
                    // String(byte[], int) with hibyte 0 maps each byte to a char from 0 to 255.
                    // Interning makes equal results share one instance.
                    return new String(bArr1, 0).intern();
                }
                previous = endPos;
                pos++;
                delta = bArr[seed];
                flag = 0;
            }else {
                seed++;
                // The seed advances before the next byte is read, so each byte is used exactly
                // once.
                endPos = previous - delta - 2;
                flag = 1;
            }
        }
    }
}
