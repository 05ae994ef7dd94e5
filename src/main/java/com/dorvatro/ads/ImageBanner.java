/*
 * Shows one ad in a WebView and turns touches on it into click handling. The constructor copies
 * the ad settings, restricts the WebView, installs a client that reports impressions and errors,
 * and then either builds markup or loads a URL, depending on content type and ad type.
 * dispatchTouchEvent either arms clickPending, so that the page's next load of a foreign URL
 * reaches openClickUrl, or acts at once on the ad's action type. openClickUrl and
 * handleClickAction open the target, fire click trackers and let the parent view fetch again.
 * reportEvent sends each event through ImageBanner$2 on its own thread, and every string literal
 * is built by decodeString from lookupBytes.
 */
package com.dorvatro.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * This class performs the following functions
 * <p>
 * 1. Renders the ad contents in a WebView.
 * 2. Listens to touch event and opens the target URL.
 */
final class ImageBanner extends WebView {

    /**
     * Ad event listener
     */
    private HandlerAdListener messageListener;

    /**
     * Ad configuration details
     */
    AdConfig ad;

    /**
     * To check if the Ad View is attached to window.
     */
    private boolean attachedToWindow;

    /**
     * Test mode flag
     */
    private boolean testMode;

    /**
     * Animation Helper
     */
    private AdViewBase.Callback animationListener;

    /**
     * Parent ad view
     */
    private AdView adView;

    /**
     * Click Pending Flag
     */
    private boolean clickPending;

    /**
     * Ad Banner View Constructor
     *
     * @param context
     * @throws Exception
     */
    @SuppressLint("SetJavaScriptEnabled")
    public ImageBanner(Context context, final int width, final int height,
                       final Handler loadingListener, AdConfig config,
                       AdViewBase.Callback callback, boolean testMode, AdView adView) throws Exception {

        super(context); // Call super class constructor

        // Any exception during setup is logged, reported as a banner error and rethrown by the
        // catch at the end, so the constructor fails as a whole.
        try {
            // The fields are set first because the WebViewClient callbacks, the touch handler and
            // the error path in the catch all read them.
            this.messageListener = adView.messageHandler;
            this.testMode = testMode;
            this.animationListener = callback;
            this.adView = adView;
            // The field is package-visible because ImageBanner$2 reads banner.ad to mark an event
            // sent.
            this.ad = config;

            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);

            final WebSettings webSettings = getSettings();
            // JavaScript is turned on for the ad markup, while the lines below keep pages from
            // opening windows or reading file and content URLs.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setUseWideViewPort(false);

            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setAllowFileAccess(false);
            // These setters only exist from the API levels checked, so calling them on older
            // platforms would fail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webSettings.setAllowContentAccess(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            // The plugin setting is guarded by both a version check and a catch of Throwable, so a
            // missing or rejecting method on some platform versions is ignored and setup goes on.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    webSettings.setPluginState(WebSettings.PluginState.ON);
                }
            } catch (Throwable ignored) {
            }

            // A transparent background lets the parent view show through wherever the ad markup
            // leaves gaps.
            setBackgroundColor(Color.TRANSPARENT);

            // Set a new WebView client to listen to server errors, etc
            setWebViewClient(new WebViewClient() {

                @Override
                public final void onLoadResource(WebView view, String url) {
                    // A load counts as a click only after a touch has armed clickPending and only
                    // when its URL differs from the content URL, so the ad's own content still
                    // loads after a touch. With content URL A, a touch followed by a load of A
                    // passes through, while a load of B opens B.
                    boolean isClick = clickPending && !url.equals(ad.getContentUrl());

                    if (isClick) {
                        // openClickUrl clears clickPending first, so only the first foreign load
                        // after a touch becomes a click, and stopLoading keeps that resource out
                        // of the banner.
                        openClickUrl(url);
                        stopLoading();
                    } else {
                        super.onLoadResource(view, url);
                    }
                }

                @Override
                public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // This uses the same click test as onLoadResource. Returning true on both
                    // branches stops the default navigation, so a non-click URL is loaded into
                    // this view explicitly.
                    boolean isClick = clickPending && !url.equals(ad.getContentUrl());

                    if (isClick) {
                        openClickUrl(url);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // reportEvent drops this error unless the ad has error reporting enabled, and
                    // in test mode it drops it too.
                    reportEvent(AdViewBase.EVENT_BANNER_ERROR);

                    if (loadingListener != null) {
                        // The loading handler receives 8 here and 0 from onPageFinished, which
                        // lets it tell this error path from the finished path.
                        loadingListener.sendEmptyMessage(8);
                    }

                    messageListener.onAdError(description);
                }

                @Override
                public final void onPageFinished(WebView view, String url) {
                    if (loadingListener != null)
                        loadingListener.sendEmptyMessage(0);

                    try {
                        // reportEvent sends nothing in test mode, and nothing when the ad has no
                        // URL for this event.
                        reportEvent(AdViewBase.EVENT_BANNER_IMPRESSION);

                        // Report URLs
                        if (ad.getImpressionTrackers() != null && ad.getImpressionTrackers().length > 0) {
                            // The trackers run on a separate thread; the array is then set to
                            // null, so a later onPageFinished finds none and the trackers are
                            // fetched only once.
                            new Thread(new UrlFetcher(DeviceInfo.getAndroidId(), ad.getImpressionTrackers()),
                                    decodeString(lookupBytes[78], -lookupBytes[353], lookupBytes[5])).start();
                            ad.setImpressionTrackers(null);
                        }
                    } catch (Exception ex) {
                        // A reporting failure is only logged, so onAdLoadedListener below still
                        // runs.
                        AdLog.warnWithThrowable(decodeString(lookupBytes[232], 741, lookupBytes[410]), ex);
                    }

                    messageListener.onAdLoadedListener();
                }
            });

            // Invoked by reflection so that it only runs where the method exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The method is looked up on this class by its decoded name with an (int, Paint)
                // signature and invoked with 1 and null. A missing method is skipped quietly, and
                // other failures are printed while setup continues.
                try {
                    Method method = this.getClass().getMethod(
                            decodeString(lookupBytes[5], lookupBytes[5] | 0x2ba, lookupBytes[36]),
                            int.class, Paint.class);
                    method.invoke(this, 1, null);
                } catch (NoSuchMethodException nsme) {
                    // Method not available; nothing to do.
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set custom layout parameters.
            setLayoutParams(new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight()));

            // Load Url or Html Data
            int contentId = config.getContentType();

            // A positive content type picks a layout around getContentUrl. Zero or below builds
            // markup from the ad code instead, branching on the ad type.
            if (contentId > 0) {
                StringBuilder html = new StringBuilder();

                // Cases 1 and 3 build identical markup. Case 2 drops the piece placed before the
                // URL and adds one after it. Case 4 loads the URL directly, and any other positive
                // type gets a single prefix followed by the URL, with no closing piece.
                switch (contentId) {
                    case 1:
                        html.append(decodeString(lookupBytes[73], 996, lookupBytes[78]));
                        html.append(decodeString(lookupBytes[73], 604, lookupBytes[246]));
                        html.append(decodeString(lookupBytes[73], mask & 0x3d6, lookupBytes[17]));
                        html.append(decodeString(lookupBytes[73], 386, lookupBytes[113]));
                        html.append(decodeString(lookupBytes[73], lookupBytes[73] | 0x3c7, lookupBytes[25]));
                        html.append(ad.getContentUrl());
                        html.append(decodeString(lookupBytes[73], 539, lookupBytes[25]));

                        // The base URL and history URL are both null. The MIME type and encoding
                        // come from decoded strings shared by every markup branch, and the same
                        // encoding string is used for URL encoding in openClickUrl.
                        loadDataWithBaseURL(null, html.toString(),
                                decodeString(lookupBytes[20], lookupBytes[20] | 0x1c2, lookupBytes[177]),
                                decodeString(lookupBytes[711], 458, lookupBytes[84]), null);
                        break;
                    case 2:
                        html.append(decodeString(lookupBytes[73], 996, lookupBytes[78]));
                        html.append(decodeString(lookupBytes[73], 604, lookupBytes[246]));
                        html.append(decodeString(lookupBytes[73], mask & 0x3d6, lookupBytes[17]));
                        html.append(decodeString(lookupBytes[73], 386, lookupBytes[113]) + ad.getContentUrl()
                                + decodeString(106, 1008, lookupBytes[25]));
                        html.append(decodeString(lookupBytes[73], 539, lookupBytes[25]));

                        loadDataWithBaseURL(null, html.toString(),
                                decodeString(lookupBytes[20], lookupBytes[20] | 0x1c2, lookupBytes[177]),
                                decodeString(lookupBytes[711], 458, lookupBytes[84]), null);
                        break;
                    case 3:
                        html.append(decodeString(lookupBytes[73], 996, lookupBytes[78]));
                        html.append(decodeString(lookupBytes[73], 604, lookupBytes[246]));
                        html.append(decodeString(lookupBytes[73], mask & 0x3d6, lookupBytes[17]));
                        html.append(decodeString(lookupBytes[73], 386, lookupBytes[113]));
                        html.append(decodeString(lookupBytes[73], lookupBytes[73] | 0x3c7, lookupBytes[25]));
                        html.append(ad.getContentUrl());
                        html.append(decodeString(lookupBytes[73], 539, lookupBytes[25]));

                        loadDataWithBaseURL(null, html.toString(),
                                decodeString(lookupBytes[20], lookupBytes[20] | 0x1c2, lookupBytes[177]),
                                decodeString(lookupBytes[711], 458, lookupBytes[84]), null);
                        break;
                    case 4:
                        // Throwing here sends a null or empty URL to the outer catch, which
                        // reports a banner error and rethrows to the caller.
                        if (ad.getContentUrl() == null || ad.getContentUrl().isEmpty()) {
                            throw new NullPointerException(decodeString(lookupBytes[711], 816, lookupBytes[138]));
                        }
                        loadUrl(ad.getContentUrl());
                        break;
                    default:
                        html.append(decodeString(lookupBytes[73], 386, lookupBytes[113]));
                        html.append(ad.getContentUrl());

                        loadDataWithBaseURL(null, html.toString(),
                                decodeString(lookupBytes[20], lookupBytes[20] | 0x1c2, lookupBytes[177]),
                                decodeString(lookupBytes[711], 458, lookupBytes[84]), null);
                        break;
                }
            } else {
                // getAdType is dereferenced directly, so a null ad type throws into the outer
                // catch.
                if (!ad.getAdType().equals(decodeString(lookupBytes[20], lookupBytes[20] | 0x1ce, lookupBytes[16]))) {
                    StringBuilder str3 = new StringBuilder();
                    str3.append(decodeString(lookupBytes[73], lookupBytes[73] | 0x106, lookupBytes[185]));

                    StringBuilder str4 = new StringBuilder();
                    // This branch inserts the ad code, then height, then width between decoded
                    // pieces.
                    str4.append(decodeString(lookupBytes[73], lookupBytes[73] | 0x382, lookupBytes[22]))
                            .append(ad.getAdCode())
                            .append(decodeString(-lookupBytes[109], 945, lookupBytes[22])).append(height)
                            .append(decodeString(-lookupBytes[109], 492, lookupBytes[177])).append(width)
                            .append(decodeString(-lookupBytes[109], 673, lookupBytes[5]));
                    str3.append(str4.toString());

                    str3.append(decodeString(lookupBytes[73], 539, lookupBytes[25]));

                    loadDataWithBaseURL(null, str3.toString(),
                            decodeString(lookupBytes[20], lookupBytes[20] | 0x1c2, lookupBytes[177]),
                            decodeString(lookupBytes[711], 458, lookupBytes[84]), null);
                } else {
                    StringBuilder str2 = new StringBuilder();

                    StringBuilder str5 = new StringBuilder();
                    // This branch inserts the post URL twice, the second time followed by width
                    // and then height, and then the ad code.
                    str5.append(decodeString(lookupBytes[73], 223, lookupBytes[859]))
                            .append(ad.getPostUrl())
                            .append(decodeString(lookupBytes[38], lookupBytes[38] | 0x186, lookupBytes[16]));
                    str2.append(str5.toString());

                    str2.append(decodeString(lookupBytes[73], 967, lookupBytes[410]) + ad.getPostUrl()
                            + decodeString(lookupBytes[38], 531, lookupBytes[177]) + width
                            + decodeString(lookupBytes[38], 896, lookupBytes[22]) + height
                            + decodeString(lookupBytes[38], 710, lookupBytes[25]));

                    StringBuilder str6 = new StringBuilder();
                    str6.append(decodeString(lookupBytes[73], lookupBytes[73] | 0x302, lookupBytes[17]))
                            .append(ad.getAdCode())
                            .append(decodeString(lookupBytes[218], 486, lookupBytes[150]));
                    str2.append(str6.toString());

                    // The field name is paired first with the first value and then, in the next
                    // statement, with the second value.
                    str2.append(decodeString(lookupBytes[73], mask | 0x102, lookupBytes[74]) + ad.getFieldName()
                            + decodeString(lookupBytes[218], 963, lookupBytes[84]) + ad.getFirstValue()
                            + decodeString(lookupBytes[73], 118, lookupBytes[10]));

                    str2.append(decodeString(lookupBytes[73], -lookupBytes[18], lookupBytes[711]) + ad.getFieldName()
                            + decodeString(lookupBytes[218], 552, lookupBytes[20]) + ad.getSecondValue()
                            + decodeString(lookupBytes[73], 770, lookupBytes[74]));

                    // Two closing pieces end the markup; the second is the same one that closes
                    // the other branches.
                    str2.append(decodeString(lookupBytes[73], 1036, lookupBytes[25]));
                    str2.append(decodeString(lookupBytes[73], 539, lookupBytes[25]));

                    loadDataWithBaseURL(null, str2.toString(),
                            decodeString(lookupBytes[20], lookupBytes[20] | 0x1c2, lookupBytes[177]),
                            decodeString(lookupBytes[711], 458, lookupBytes[84]), null);
                }
            }
        } catch (Exception ex) {
            // After logging and reporting, the same exception is rethrown, which is why the
            // constructor declares throws Exception.
            AdLog.warnWithThrowable(decodeString(lookupBytes[232], lookupBytes[70], lookupBytes[70] & 0x23), ex);
            reportEvent(AdViewBase.EVENT_BANNER_ERROR);
            throw ex;
        }
    }

    /**
     * This method is synchronized on the banner together with reportEvent. Clearing the flag
     * happens before any check, so even an empty or failing URL disarms the pending click.
     */
    private synchronized void openClickUrl(final String clickUrl) {
        // Clear the click flag
        clickPending = false;

        try {
            // A null or empty URL is only logged: nothing opens, and no click is reported or
            // tracked.
            if (clickUrl == null || clickUrl.equals("")) {
                AdLog.error(decodeString(-lookupBytes[46], 202, lookupBytes[140]));
            } else {
                AdLog.info(decodeString(-lookupBytes[46], 786, lookupBytes[25]));

                // Test mode opens the raw URL and stops there, with no click server, trackers,
                // listener call or fetch reset.
                if (testMode) {
                    IntentLauncher.openUrl(getContext(), clickUrl);
                } else {
                    String serverUrl = "";
                    String serverUrlPrefix = "";

                    // Route the click through the click server unless it is a direct click.
                    if (!ad.isDirectClick()) {
                        // The click URL is encoded and appended to the event URL's prefix after a
                        // decoded separator. If the prefix is null or empty, the raw URL is used
                        // instead; the check comes after the concatenation, which turns a null
                        // prefix into the text "null" before it is replaced.
                        serverUrl = URLEncoder.encode(clickUrl, decodeString(lookupBytes[711], 458, lookupBytes[84]));
                        serverUrlPrefix = ad.getEventUrl(AdViewBase.EVENT_BANNER_CLICK);
                        serverUrl = serverUrlPrefix + decodeString(lookupBytes[156], 626, lookupBytes[78]) + serverUrl;

                        // Use clickUrl as final URL if click server not found.
                        if (serverUrlPrefix == null || serverUrlPrefix.equals("")) {
                            serverUrl = clickUrl;
                        }
                    } else {
                        serverUrl = clickUrl; // Direct Click
                    }

                    IntentLauncher.openUrl(getContext(), serverUrl); // Open url

                    // A click routed through the click server is carried by that URL, so the event
                    // is marked sent and handleClickAction(false) skips a second report. A direct
                    // click reports itself through handleClickAction(true).
                    if (!ad.isDirectClick()) {
                        ad.markEventSent(AdViewBase.EVENT_BANNER_CLICK);
                        handleClickAction(false);
                    } else {
                        handleClickAction(true);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an unsupported encoding, is logged and reported as a banner
            // error; the click flag was already cleared.
            AdLog.warnWithThrowable(decodeString(-lookupBytes[173], 583, lookupBytes[140]), e);
            reportEvent(AdViewBase.EVENT_BANNER_ERROR);
        }
    }

    /**
     * Touch Handler.
     * <p>
     * Handles a touch on the ad.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled here; every other action goes to the WebView unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // For content types above zero, the flag is armed and the touch reaches the page, so a
            // link it follows arrives at the WebViewClient as a click.
            if (ad.getContentType() > 0) {
                clickPending = true;
                return super.dispatchTouchEvent(event);
            }

            try {
                // A null action type throws below, so the touch is reported as an error and still
                // consumed.
                String actionType = ad.getActionType();

                if (actionType.equalsIgnoreCase(decodeString(lookupBytes[841], mask | 0x350, lookupBytes[5]))) {

                    AdLog.info(decodeString(lookupBytes[841], 723, lookupBytes[93]));

                    // openClickUrl already calls handleClickAction, so this branch returns early
                    // to keep the click from being handled twice.
                    openClickUrl(ad.getClickUrl());
                    return true;
                } else if (actionType.equalsIgnoreCase(decodeString(lookupBytes[841], 428, lookupBytes[16]))) {

                    AdLog.info(decodeString(lookupBytes[841], lookupBytes[48] - 1, lookupBytes[19]));

                    // Open DeepLink
                    IntentLauncher.openDeepLink(getContext(), ad.getActionData());
                } else if (actionType.equalsIgnoreCase(decodeString(lookupBytes[841], 528, lookupBytes[16]))) {

                    AdLog.info(decodeString(lookupBytes[841], 799, lookupBytes[19]));

                    // Open Share Page
                    IntentLauncher.sendShareIntent(getContext(), ad.getActionTitle(), ad.getActionData());
                } else {
                    // An unknown action type is logged with its value and the touch goes to the
                    // WebView, with no click reported.
                    AdLog.warn(decodeString(-lookupBytes[228], 554, lookupBytes[410]) + actionType);
                    return super.dispatchTouchEvent(event);
                }

                handleClickAction(true);
            } catch (Exception e) {
                AdLog.warnWithThrowable(decodeString(lookupBytes[232], 911, lookupBytes[0]), e);
                reportEvent(AdViewBase.EVENT_BANNER_ERROR);
            }
            // The touch is consumed even when handling threw.
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected final void onAnimationEnd() {
        super.onAnimationEnd();

        // The callback runs only after the superclass has finished its animation-end work; when
        // none was given, nothing else happens.
        if (animationListener != null)
            animationListener.invoke();
    }

    /**
     * Reports the click only when reportClick is true, then fires the click trackers once by
     * nulling the array, calls the listener, and finally lets the parent view fetch a new ad by
     * clearing its last fetch time. If any earlier step throws, those last two writes are skipped
     * and the failure is only logged.
     */
    private void handleClickAction(boolean reportClick) {
        try {
            // Report the click event
            if (reportClick) reportEvent(AdViewBase.EVENT_BANNER_CLICK);

            // Click Fetcher
            if (ad.getClickTrackers() != null && ad.getClickTrackers().length > 0) {
                new Thread(new UrlFetcher(DeviceInfo.getAndroidId(), ad.getClickTrackers()),
                        decodeString(lookupBytes[93], 553, lookupBytes[20])).start();
                ad.setClickTrackers(null);
            }

            messageListener.onAdClickedListener();
            adView.canFetchAd = true;
            adView.lastAdFetchedTime = 0;
        } catch (Exception e) {
            AdLog.warnWithThrowable(decodeString(lookupBytes[232], 675, lookupBytes[122]), e);
        }
    }

    /**
     * This method is synchronized with openClickUrl. Test mode drops every event, and error events
     * are dropped unless the ad enables error reporting. For example, with reporting disabled an
     * EVENT_BANNER_ERROR is skipped while an EVENT_BANNER_CLICK is still sent.
     */
    private synchronized void reportEvent(int event) {
        if (testMode) {
            // Test mode reports no events.
        } else {
            try {
                HttpPostTask.isOnline(getContext());
                boolean errorReportingOff = !ad.isErrorReportingEnabled() && event == AdViewBase.EVENT_BANNER_ERROR;

                if (errorReportingOff) {
                    // An error is reported only where the ad asks for it.
                } else {
                    AdLog.info(decodeString(lookupBytes[0], 465, lookupBytes[140]));

                    // Ad Url to be posted.
                    String url = ad.getEventUrl(event);

                    // Check (empty) posting url.
                    if (url == null || url.equals("")) {
                        AdLog.info(decodeString(lookupBytes[232], 515, lookupBytes[25]));
                    } else {
                        // The report goes out on a new thread, and the event is marked sent only
                        // when ImageBanner$2.onResult runs.
                        new ImageBanner$2(this, event, url).start();
                    }
                }
            } catch (Exception ex) {
                // Failures are logged by message only and never reach the caller.
                AdLog.error(decodeString(lookupBytes[232], 300, lookupBytes[93]) + ex.getMessage());
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        // The flag backs isWindowAttached on platforms older than KitKat, where
        // View.isAttachedToWindow does not exist.
        attachedToWindow = true;
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();
    }

    final boolean isWindowAttached() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isAttachedToWindow();
        } else
            return attachedToWindow;
    }

    @Override
    public final void loadDataWithBaseURL(String url, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(url, data, mimeType, encoding, historyUrl);
    }

    /**
     * mask is static but not final and is mixed into some decodeString offsets, so changing it
     * changes which part of the table those calls read.
     */
    private static int mask = 0xad;
    /**
     * This table supplies both the data and many of decodeString's start, offset and length
     * arguments, so editing any entry can change unrelated strings.
     */
    private static final byte[] lookupBytes = {33, -75, 101, 59, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0,
            -2, 8, 70, -75, 12, -13, 12, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 57, 27, -30, -12, 1, 10, -12, 83, -34,
            1, 36, -32, -34, -14, 70, 1, 1, 1, 1, -3, -2, -34, 69, -72, -4, 79, -83, 16, -13, 0, 85, -76, -1, 12, 0, 56,
            15, -50, -17, -8, 11, -4, -4, 8, 72, -72, 3, -6, 0, -2, 14, 2, 55, 14, -68, 17, 39, 3, -55, 3, 53, 3, -55,
            17, 39, 3, -41, -8, 2, -5, 85, -82, 11, -16, 22, 41, 12, 19, -66, -11, 4, -2, -2, 54, 23, 14, -50, 37, 3,
            -37, -15, 53, 3, 14, -54, -8, 2, -5, 55, -48, 9, -14, 20, 66, -77, 14, -11, 9, 41, 23, -78, 14, 5, -17, 8,
            2, -2, -1, 78, 8, -66, -11, 2, -5, 16, -8, -5, 56, 23, -79, 15, 6, -15, 13, 44, -38, 0, -16, 14, 7, -1, 57,
            -73, 15, 6, -15, 13, 61, 13, -72, -4, 6, -10, 12, 9, -10, 64, -69, 17, 3, -10, 8, 41, 13, 4, -1, 10, -22,
            53, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 77, -72, -9, 84, -77, -6, 10, 1, 51, 27, -43, -11, 8, 2, 47,
            3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -65, 66,
            14, -67, 0, -4, 14, 8, 40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 90, -82, 0, -4, 14, 8, 41, 23,
            -58, 2, -1, -7, 5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27, -44, 1, 4, -2, 83, -72, -3, -2, -1,
            14, -13, 1, 11, -5, -3, 6, 53, 27, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21,
            11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, -65, 66, 14, -67, 0,
            -4, 14, 8, 40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 60, 13, -52, 4, 7, 19, 27, -54, 0, -4, 14, 8,
            40, 21, -80, 15, 13, -16, 12, -1, -4, 53, 11, -63, -7, 62, 28, -79, 16, -2, 1, -4, -4, 8, 46, 11, -63, -7,
            62, -65, 66, 14, -67, 0, -4, 14, 8, 40, 53, 2, -1, 1, -55, 17, 39, 3, -41, -8, 2, -5, 85, -66, -11, 4, -2,
            -2, 54, 23, 21, -22, 53, 16, -18, 5, 70, -56, -11, 8, 2, 2, 15, 26, -10, 16, -18, 5, -17, -8, 11, -4, -4, 8,
            72, -65, 2, -12, 1, 10, -12, 83, -68, -16, 18, -8, -5, 59, 27, -22, 3, 14, -68, 17, 39, 3, -86, 15, 6, -15,
            13, 44, 28, -34, 69, -72, -4, 79, -83, 16, -13, 0, 85, -76, -1, 12, 0, 56, -48, 18, -8, -5, 85, -84, 4, 7,
            77, -77, -6, 10, 1, 2, -1, -9, 28, -86, 15, 6, -15, 13, 47, 27, 14, -50, -12, 12, -20, 60, 3, 14, -56, -11,
            8, 2, 47, -22, -8, -36, -7, 22, -10, 4, 6, 69, -64, -2, 69, -83, -4, 10, 12, 70, -69, -8, -2, 83, -65, 2,
            -12, 1, 10, -12, 83, -64, -2, 55, -32, -4, 85, -64, 0, -9, 8, 70, -83, 6, 80, -81, 14, 2, -4, -8, 14, 3,
            -16, 59, 27, -48, 9, -14, 20, 66, -66, -4, 8, -16, 0, 15, -14, 56, 23, -45, 2, 15, 26, -10, 18, -22, 53,
            -58, -7, -8, 3, -4, 3, 12, 10, -21, 4, 7, 48, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 51, 27, -44, 1, 4,
            -2, 83, -81, 14, -10, 2, -2, -1, 12, -4, 8, 72, -72, -9, 84, -78, 10, 1, 57, -12, -14, -44, 1, 4, -2, 83,
            -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72, -66, -8, 4, 7, -7, 15, -14, 41, -20, -23, 21, -12,
            31, -36, 10, 12, 21, -22, 3, -55, 20, 0, -9, 8, 40, 3, -55, 3, 53, -30, -12, 1, 10, -12, 83, -84, 4, 7, 77,
            -32, -34, -14, 70, 1, 1, 1, 1, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72,
            -65, 2, -12, 1, 10, -12, 83, -72, -3, -2, 14, -54, -8, 2, -5, 55, 3, 14, -68, 17, 39, 3, 14, -68, 3, 53,
            -18, 2, -4, -8, 14, 3, -16, 12, -4, 8, 42, 1, 31, -30, -12, 1, 10, -12, 83, -34, -9, 46, -32, -34, -14, 70,
            1, 1, 1, 1, -28, 7, 77, -72, -9, 84, -77, -6, 10, 1, -55, 17, 69, -81, 4, -7, 5, 4, 16, -12, 50, 23, -10,
            12, 8, -64, -10, 4, 3, -6, 50, 23, -59, -1, -8, -5, 16, -12, 76, -22, 3, -44, -3, 7, 72, -64, -10, -7, 56,
            23, -65, 7, -11, 2, 72, 8, -82, 0, -4, 14, 8, 41, 23, -72, 16, -2, 1, -4, -4, 8, 46, 27, -17, 12, 8, -82, 2,
            16, 39, 23, 28, -71, 4, -3, 3, 0, -11, 59, 27, -48, 18, -8, -5, 59, 27, -44, 1, 4, -2, 83, -78, 13, 1, -17,
            4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70, -71, 8, -12, 11, -7, 4, -4, 8, 72, -66, -8, 4, 7, -7, 3, -71, 4, -3,
            3, 0, -11, 56, 28, -44, -3, 7, 72, -82, 2, 16, 39, 28, -22, 3, -37, 37, -39, -4, -12, 87, -82, 0, -4, 14, 8,
            41, 23, -58, 2, -1, -7, 5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27, -43, -11, 8, 2, 47, 3, -43,
            4, 5, -2, 39, 53, -49, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 60, 2, -19, 14, -56, 4, 5, -2, 39, 3,
            -37, -12, 12, -20, 60, 53, 14, -68, 20, 0, -9, 8, 40, 3, 14, -52, -4, -12, 57};

    /**
     * Lookup table decoder.
     *
     * @param start  value from which the first character is derived
     * @param offset position in the lookup table
     * @param length length of the decoded string minus one
     * @return the decoded string
     */
    private static String decodeString(int start, int offset, int length) {
        // The result has length + 2 characters, since the array gets length + 2 slots and the loop
        // returns after filling the last one; for length 0, it writes indexes 0 and 1.
        int index = -1;
        // The first byte is 116 - start; for example, start 100 gives 16.
        int current = 116 - start;
        length += 2;
        // Reading begins at offset + 5, because offset rises by 4 here and by 1 before each use;
        // for offset 0 the first entry read is lookupBytes[5].
        offset += 4;
        byte[] table = lookupBytes;
        byte[] out = new byte[length];
        length--;
        while (true) {
            index++;
            offset++;
            out[index] = (byte) current;
            if (index == length) {
                // The two-argument byte constructor uses 0 as the high byte, so each character is
                // its byte's unsigned value in the range 0 to 255. intern returns the pooled
                // instance, so calls with the same arguments give the same object.
                return new String(out, 0).intern();
            }
            // Each next byte is the previous one minus the table entry plus 1; for example, 100
            // with entry 3 gives 98. The byte cast wraps results outside -128 to 127.
            current = current - table[offset] + 1;
        }
    }
}
