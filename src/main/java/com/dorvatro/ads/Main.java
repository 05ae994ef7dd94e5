/*
 * Carries out the SDK's public operations on shared static state. The constructor sets up the
 * single instance, a Handler, and the HandlerAdListener that every path reports through, then
 * starts validation through Main$1. While validation runs, startInterstitialAd and
 * start360BannerAd only record requests; after success, Main$1 calls startMain, which replays them
 * through enableAd. Interstitial-style requests go out through Main$2, whose replies come back to
 * parseAdJson or are cached and later shown by showCachedAd. The banner path adds views to the
 * caller's Activity, and remove360BannerAd finds them by id and removes them.
 */
package com.dorvatro.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main is the SDK entry point. Ad requests made while validation is running are recorded in
 * pendingRequests, and enableAd replays them once validation succeeds.
 */
public final class Main extends AdCache
{
    /**
     * Set by each constructor call; the video branch of showCachedAd passes this static reference
     * rather than this.
     */
    static Main main;
    /**
     * Set by Main$1 when validation fails. While it is true, startInterstitialAd does nothing and
     * start360BannerAd only logs, with no listener callback in either case.
     */
    static boolean isIntegrationIssue;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread running the
     * constructor; it backs messageHandler.
     */
    private static Handler handler;
    /**
     * Task launched by Main$1.start; it is held in a static field across instances.
     */
    static AdInitTask validationTask;
    /**
     * True from Main$1.start until its onResult runs; requests arriving in that window go into
     * pendingRequests instead of being sent.
     */
    static boolean isValidationInProgress;
    /**
     * Single listener used by Main, Main$1 and Main$2 for every success and error report. It is
     * null until a constructor runs, which is why remove360BannerAd checks it.
     */
    static HandlerAdListener messageHandler;
    /**
     * Ad type names map to true. One decoded key marks a pending banner, and a second decoded key
     * holds the Activity for that banner until enableAd takes it.
     */
    private final HashMap<String, Object> pendingRequests = new HashMap<String, Object>();

    /**
     * Initialised with the instance, so it already exists when the constructor body calls start on
     * it.
     */
    ResultCallback<Boolean> validationListener = new Main$1(this);

    /**
     * Read only by the decode method below; each call reads a run of consecutive entries as deltas
     * from a computed offset.
     */
    private static final byte[] encodedStrings = {116, 57, 5, 39, -35, -18, 10, -14, 12, -12, -6, 88, -74, -11, 82, -74, -6, 77, -71,
            -4, -6, 4, -11, 10, -2, -6, 6, 70, -84, -2, 18, -20, 14, 68, -84, 3, 78, -66, -4, 67, -74, -11, 82, -69, -6,
            -11, 15, 1, -18, 13, -2, 0, -46, -1, 2, -4, 81, -74, -6, 77, -52, -27, 11, -18, -3, 83, -56, -11, -12, -1,
            75, -83, 12, -15, 2, 0, 0, -6, 13, 42, 25, -38, -9, 20, -12, 2, 4, 67, -34, -36, 15, -38, 8, 10, 54, -38,
            -7, 14, -14, -2, -2, 10, -12, 10, 7, -12, 75, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9,
            -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 0, -14, -1, 8, -14, 62, -4, 5, 6, -11, -48, -1, -8,
            21, -12, -1, 75, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74,
            -6, 77, -68, 1, -3, -6, 2, 2, -21, -27, 11, -18, -3, 28, -11, -12, -1, 75, -66, -4, 67, -74, -11, 82, -79,
            -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -68, 1, -12, -1, 6, 0,
            67, -67, -4, -2, -10, -4, 12, 68, -18, 0, 15, -84, 13, 1, -17, 70, 11, -83, 12, -13, -5, 15, -15, -2, 83,
            -74, 1, -8, -2, -4, 12, 0, 53, -38, 4, -12, 10, 7, -12, 2, -11, 9, -6, 6, 70, -20, -4, 5, 15, -34, -4, 21,
            -1, -1, -1, -1, -46, -1, 2, -4, 81, -88, 14, -2, -4, 6, 68, -83, 12, -9, -3, -8, 12, -6, 6, 70, -67, 0, -14,
            -1, 8, -14, 81, -20, -4, 5, 15, -66, -4, 53, -23, -2, 18, -20, -2, 1, -46, -1, 2, -4, 81, -74, -6, 77, -84,
            -2, 18, -18, -3, 50, -36, -46, -1, 2, -4, 81, -74, -6, 77, -20, -4, 5, -38, -9, 20, -12, 2, 4, 67, -66, -4,
            67, -85, -6, 8, 10, 68, -69, -2, -8, 2, -14, 16, -14, 12, 0, 67, -74, -6, 77, -52, -27, 11, -18, -3, 28,
            -11, -12, -1, 49, 25, -17, 8, 10, 32, -74, -11, 82, -84, 10, -8, -9, 13, -6, 6, 70, -80, 0, 77, -84, 15,
            -16, 12, -1, -10, 63, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -66,
            -4, -1, -6, -6, 6, 70, -67, 0, -14, -1, 8, -14, -22, -14, 9, -6, -6, 6, 70, -81, 14, -7, 1, 68, -66, -4, 67,
            -79, -2, -6, 83, -84, -3, 4, -1, 0, -4, -3, 14, 0, 67, -74, -6, 77, -85, 11, -2, -11, 82, -87, 16, -14, -2,
            9, -7, 0, 0, -1, -20, 4, -2, -11, 78, -66, -4, 67, -68, 1, -12, -1, 6, 0, 67, -67, -4, -2, -10, -4, 12, 68,
            -20, 2, 15, -84, 13, 1, -17, 70, 11, -83, 12, -13, -5, 15, -15, -2, 83, -74, 1, -8, -2, -4, 12, 0, 53, -38,
            4, -12, 10, 7, -12, 2, -11, 9, -6, 6, 70, -40, 16, -14, 5, 10, -25, 88, -66, -4, 67, -74, -11, 82, -79, -2,
            -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -35, -18, 10, -14, 12,
            -12, -6, 88, -68, 1, -14, 77, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 61, -46, -1, 2, -4, 81, -80, 11,
            -1, -19, 2, 12, 0, 67, -74, -6, 77, -70, 3, -16, 53, 25, -27, 20, -19, -2, 0, -11, -4, 5, 2, 10, -21, -38,
            4, -12, 10, 7, -12, 2, -11, 9, -6, 6, 44, 25, -46, -1, 2, -4, 81, -74, -6, 77, -52, -27, 11, -18, -3, 83,
            -56, -11, -12, -1, 75, -75, -10, 3, 0, 51, 25, -45, 0, -7, 14, -20, 3, 83, -68, 1, -14, 77, -79, -2, -6, 83,
            -67, -4, 68, -79, -8, 8, -1, 61, -11, -35, -18, 10, -14, 12, -12, -6, 88, -83, 12, -2, 0, -14, 12, -10, 10,
            -3, 68, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 53, -3, -18, 10, -14, 12, -12, -6, -66, -4, 67, -66,
            -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 56, 11, -83, 12, -13, -5, 15, -15, -2,
            83, -74, 1, -8, -2, -4, 12, 0, 53, -45, 0, -7, 14, -20, 3, 83, -80, -4, 81, -34, -36, -17, -6, 8, 10, 68,
            -74, -11, 82, -79, -8, 8, -1, 61, -4, -17, -6, 8, 10, -46, -2, -6, 11, 2, -14, 81, -66, -4, 67, -74, -11,
            82, -84, 10, -8, -9, 13, -6, 6, 70, -80, 0, 77, -84, 15, -16, 12, -1, -10, 63, 14, -8, 42, -74, -11, 82,
            -69, -6, -11, 17, -2, -11, 6, 0, 55, 11, -81, 3, 6, 3, -19, 13, 68, -70, -10, 12, -2, -11, 6, 68, -85, 4,
            78, -83, 12, 1, -3, -5, -14, 16, 68, -66, -4, -16, 68, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0,
            67, -88, 14, -2, -4, 6, 68, -84, 10, -8, -9, 13, -6, 6, 70, -36, -31, -3, -6, 2, 68, -66, -4, 41, 25, 7,
            -15, -1, 17, -7, 1, -42, 12, -2, -11, 2, -6, 6, 70, -66, -4, 67, -71, -13, 2, 1, 76, -46, -21, -16, -20, 4,
            -2, -11, 78, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6,
            77, -68, 1, -3, -6, 2, -38, -9, 20, -12, 2, 4, 67, -81, 3, 10, -3, -3, -9, 7, -10, -7, 83, -74, 4, 41, 25,
            -49, -29, 10, -3, -3, -9, 7, -10, -7, 83, -74, 4, 67, -84, 10, -8, -7, 8, 7, 67, -67, -4, 68, -77, 6, -15,
            -1, 82, -85, 11, 6, -14, 77, -18, 0, -1, 3, 11, -84, 13, -16, -1, 10, -6, 6, 70, -85, 4, 78, -69, -2, -2, 4,
            -21, 8, -9, 83, -17, 15, -32, -14, -1, 8, -14, 81, -20, -4, 5, 15, -66, -4, 67, -73, 6, -19, 82, -67, -4,
            -1, -10, 77, -74, -6, 4, -12, 10, 7, -12, 2, -18, 20, 0, 67, -66, -12, -7, 12, 3, -4, -22, 74, 13, -42, -44,
            83, -88, 13, -4, -1, 75, -83, 12, -2, -13, 12, -15, 10, 71, -66, -4, 67, -66, -20, 83, -83, 12, -3, -15, 8,
            10, -18, 81, -74, -6, -7, 14, -14, -5, 20, -12, 61, -27, 11, -18, -3, 28, -11, -12, -1, 75, -87, 12, 4, -2,
            -11, 78, -88, 21, -19, 82, -79, -2, -6, 83, -68, 1, -3, -6, 2, 0};
    /**
     * Used only as a decode argument; for example keySeed >>> 1 is 37, keySeed | 0xB4 is 254 and
     * keySeed | 0x295 is 735.
     */
    private static int keySeed = 74;

    public Main(final Activity activity) {
        // AdCache's constructor runs first with the activity; the static context used throughout
        // comes from AdCache.
        super(activity);
        try {
            AdLog.info(decode(encodedStrings[920], -encodedStrings[43], 636) + DeviceInfo.getSdkVersion());
            // The statics are assigned before the null check, so the listener exists to report a
            // missing activity.
            Main.main = this;
            Main.handler = new Handler();
            Main.messageHandler = new HandlerAdListener(Main.handler);
            if (activity == null) {
                // With a null activity only an integration error is reported, and validation is
                // never started.
                Main.messageHandler.onIntegrationError(decode(-encodedStrings[4], -encodedStrings[4] | 0x18, 674));
                return;
            }
            Url.init(activity);
            // Validation is launched from Main$1.start; on success Main$1 enables the SDK and
            // calls startMain.
            this.validationListener.start();
        }
        catch (Exception e) {
            // Any setup failure is logged silently and never reaches the listener.
            AdLog.errorSilent(e.getMessage(), e);
        }
    }

    /**
     * Called by Main$1 after validation succeeds; it replays the queued requests, and failures are
     * only logged.
     */
    final void startMain() {
        try {
            enableAd();
        }
        catch (Exception e) {
            AdLog.error(e.getMessage());
        }
    }

    /**
     * Requests an ad of one type. During validation the type is only queued, and after failed
     * validation nothing happens. Otherwise the SDK must be enabled, the next-call time for the
     * type must have passed, no AdActivity may be active, and no ad of that type may already be
     * available before Main$2 sends the request. Each failed check gives a listener callback.
     */
    @Override
    public final synchronized void startInterstitialAd(final AdConfig.AdType adType) {
        try {
            if (Main.isValidationInProgress) {
                // The key is the type name, so queuing the same type twice keeps a single entry
                // and enableAd sends one request for it.
                this.pendingRequests.put(adType.toString(), true);
            }
            else if (!Main.isIntegrationIssue) {
                AdLog.info(decode(encodedStrings[920], encodedStrings[27], 533) + adType);
                // A null context and a disabled SDK produce the same integration error below.
                if (AdCache.context != null && isSDKEnabled(AdCache.context)) {
                    boolean tooSoon;
                    if (adType == AdConfig.AdType.video) {
                        // Video and the other types keep separate next-call times.
                        tooSoon = (this.getNextVideoAdCallTime(AdCache.context) > System.currentTimeMillis());
                    }
                    else {
                        // For example, a stored time 5000 ms after now makes tooSoon true, and an
                        // integration error is sent instead of a request.
                        tooSoon = (this.getNextAdCallTime(AdCache.context) > System.currentTimeMillis());
                    }
                    if (!tooSoon) {
                        // Only one full-screen ad at a time: an active AdActivity blocks any new
                        // request with an error.
                        if (AdActivity.isActive()) {
                            Main.messageHandler.onAdError(decode(encodedStrings[389] + 1, encodedStrings[676], 804));
                        }
                        else if (this.isAdAvailable(adType)) {
                            // An ad already available for this type is reported as an error
                            // instead of fetching another one.
                            Main.messageHandler.onAdError(adType + decode(encodedStrings[51], encodedStrings[51] | 0x2B, keySeed | 0x295));
                        }
                        else {
                            // Main$2 picks the endpoint, posts the request and later either calls
                            // parseAdJson or caches the reply.
                            final ResultCallback<String> request = new Main$2(this, adType);
                            HttpPostTask.isOnline(AdCache.context);
                            request.start();
                        }
                    }
                    else if (adType == AdConfig.AdType.video) {
                        // Too-soon video and too-soon other types get different integration error
                        // texts; the other types prefix the text with the type name.
                        Main.messageHandler.onIntegrationError(decode(encodedStrings[94], -encodedStrings[4], 486));
                    }
                    else {
                        Main.messageHandler.onIntegrationError(adType + decode(encodedStrings[51], encodedStrings[51] | 0x2B, 215));
                    }
                }
                else {
                    Main.messageHandler.onIntegrationError(decode(encodedStrings[676], keySeed >>> 1, 835));
                }
            }
        }
        catch (Exception cause) {
            // Any exception is logged with its cause; the listener is not told.
            AdLog.errorWithThrowable(decode(keySeed >>> 1, encodedStrings[39], 317), cause);
        }
    }
    
    /**
     * Parses a new or cached ad reply and dispatches on its ad type name to AppWallDialog,
     * OverlayDialog or AdLoader. It is synchronized with the other ad entry points on this
     * instance, so a cached show and a live reply do not interleave.
     */
    @Override
    protected final synchronized void parseAdJson(final String s) {
        try {
            // Replies containing a decoded marker go to XmlParserProvider on Froyo (API 8) or
            // later; on older releases the same text falls through to JSON parsing.
            if (s.contains(decode(encodedStrings[186], encodedStrings[36], 625)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                new XmlParserProvider(AdCache.context, this, Main.messageHandler).parse(s, true);
            }
            else {
                final JSONObject jsonObject = new JSONObject(s);
                // Missing fields default to 0 or empty, so incomplete JSON goes to reportError
                // below.
                final int status = jsonObject.isNull(decode(encodedStrings[65], encodedStrings[17], 312)) ? 0 : jsonObject.getInt(decode(encodedStrings[65], encodedStrings[17], 312));
                final String message = jsonObject.isNull(decode(encodedStrings[17], encodedStrings[943], 918)) ? "" : jsonObject.getString(decode(encodedStrings[17], encodedStrings[943], 918));
                final String adTypeName = jsonObject.isNull(decode(65, encodedStrings[17], 799)) ? "" : jsonObject.getString(decode(65, encodedStrings[17], 799));
                // Unlike Main$2.onResult, this check ignores the message field and needs only
                // status 200 and a non-empty type name.
                if (status == 200 && !adTypeName.equals("")) {
                    if (adTypeName.equalsIgnoreCase(decode(encodedStrings[389] + 1, encodedStrings[56], 311))) {
                        AppWallDialog.parseResponse(AdCache.context, jsonObject, Main.messageHandler);
                    }
                    else if (adTypeName.equals(decode(47, -encodedStrings[113], 633)) || adTypeName.equals(decode(-encodedStrings[89], -encodedStrings[401], 176)) || adTypeName.equals(decode(-encodedStrings[89], -encodedStrings[401], 484)) || adTypeName.equals(decode(-encodedStrings[89], -encodedStrings[401], -encodedStrings[401] | 0x225))) {
                        OverlayDialog.handleAdResponse(AdCache.context, jsonObject, Main.messageHandler);
                    }
                    else if (adTypeName.equalsIgnoreCase(decode(-encodedStrings[81], encodedStrings[56], 697))) {
                        // This type is refused with a warning and an error callback, using the
                        // same decoded text for both.
                        AdLog.warn(decode(encodedStrings[651], -encodedStrings[81], 440));
                        Main.messageHandler.onAdError(decode(encodedStrings[651], -encodedStrings[81], 440));
                    }
                    else if (adTypeName.equals("") || !adTypeName.equalsIgnoreCase(decode(-encodedStrings[678], -encodedStrings[401], 139))) {
                        AdLog.info(decode(encodedStrings[920], encodedStrings[920] + 2, 343) + adTypeName);
                        Main.messageHandler.noAdListener();
                    }
                    else {
                        // The AdLoader constructor does the work; the instance is not kept.
                        new AdLoader(AdCache.context, jsonObject, Main.messageHandler);
                    }
                }
                else {
                    Main.messageHandler.reportError(status, message);
                }
            }
        }
        catch (JSONException e) {
            // Malformed JSON is logged apart from other failures, and neither case reaches the
            // listener.
            AdLog.errorWithThrowable(decode(keySeed >>> 1, encodedStrings[1], 649), e);
        }
        catch (Exception ex) {
            AdLog.errorWithThrowable(decode(keySeed >>> 1, encodedStrings[257], -encodedStrings[145]), ex);
        }
    }
    
    /**
     * Adds a banner to the bottom of the given Activity, or queues it with the Activity during
     * validation. Checks run in this order: null activity, placement id range, validation
     * queueing, integration issue, a banner already showing, SDK enablement.
     */
    @Override
    public final synchronized void start360BannerAd(final Activity activity) {
        try {
            if (activity == null) {
                Main.messageHandler.onIntegrationError(decode(encodedStrings[389] + 1, encodedStrings[1] + 1, 580));
            }
            else if (!(activity instanceof Activity)) {
                Main.messageHandler.onIntegrationError(decode(encodedStrings[389] + 1, -encodedStrings[60], 698));
            }
            else {
                // The placement id must lie in 0-100. For example, 150 is reported as an
                // integration error, reset to 0, and the request then continues with 0.
                if (AdConfig.getPlacementId() < 0 || AdConfig.getPlacementId() > 100) {
                    Main.messageHandler.onIntegrationError(decode(encodedStrings[920], encodedStrings[54], 976));
                    AdConfig.setPlacementId(0);
                }
                if (Main.isValidationInProgress) {
                    // Two entries are stored, a marker key and the Activity under a second key; a
                    // later call during validation replaces the stored Activity.
                    this.pendingRequests.put(decode(-encodedStrings[37], keySeed, 131), true);
                    this.pendingRequests.put(decode(65, encodedStrings[70], 728), activity);
                }
                else {
                    AdLog.info(decode(encodedStrings[920], encodedStrings[920] | 0x12, keySeed | 0xB4));
                    if (!Main.isIntegrationIssue) {
                        if (AbstractAdView.isShowing()) {
                            Main.messageHandler.onAdError(decode(-encodedStrings[88], encodedStrings[51], encodedStrings[51] | 0x420));
                        }
                        else if (isSDKEnabled(activity)) {
                            // The next 360 call time is recorded before the view is built, even if
                            // the activity turns out to be finishing.
                            this.setNext360AdCallTime();
                            // The decoded text becomes the second constructor argument of
                            // AbstractAdView.
                            final String decode = decode(-encodedStrings[419], -encodedStrings[401], -encodedStrings[401] | 0x227);
                            // A finishing activity gets only a warning, and no view is added.
                            if (!activity.isFinishing()) {
                                try {
                                    final RelativeLayout relativeLayout = new RelativeLayout(activity);
                                    final int bannerHeight = ScreenMetrics.getBannerHeight(activity);
                                    // The wrapper fills the width and wraps its height.
                                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    final RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
                                    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // remove360BannerAd finds this wrapper by id 70700, so the two
                                    // values must stay equal.
                                    relativeLayout.setId(70700);
                                    relativeLayout.addView(new AbstractAdView(activity, decode), bannerParams);
                                    // addContentView adds the wrapper on top of the existing
                                    // content instead of replacing it.
                                    activity.addContentView(relativeLayout, params);
                                }
                                catch (Exception cause) {
                                    // View construction failures are logged here; failures earlier
                                    // in the method reach the outer catch and are logged as
                                    // warnings.
                                    AdLog.errorWithThrowable(decode(keySeed >>> 1, encodedStrings[384], 407), cause);
                                }
                            }
                            else {
                                AdLog.warn(decode(encodedStrings[389] + 1, -encodedStrings[88], encodedStrings[51]));
                            }
                        }
                        else {
                            Main.messageHandler.onAdError(decode(encodedStrings[676], keySeed >>> 1, 835));
                        }
                    }
                }
            }
        }
        catch (Exception cause2) {
            AdLog.warnWithThrowable(decode(keySeed >>> 1, encodedStrings[1118], 332), cause2);
        }
    }
    
    /**
     * Shows a cached ad of the given type. Failed preconditions throw IllegalStateException and
     * missing cache entries throw IOException. Every exception is logged and rethrown as a plain
     * Exception that carries only the message, so the original type and stack trace are dropped.
     */
    @Override
    public final synchronized void showCachedAd(final AdConfig.AdType adType) throws Exception {
        try {
            if (isEulaShowing()) {
                throw new IllegalStateException(decode(keySeed >>> 1, encodedStrings[1], keySeed | 0x134));
            }
            // The static context comes from AdCache; a null type also fails here, before the
            // switch.
            if (AdCache.context == null || adType == null) {
                throw new IllegalStateException(decode(-encodedStrings[4], encodedStrings[1], 774));
            }
            if (!isSDKEnabled(AdCache.context)) {
                throw new IllegalStateException(decode(encodedStrings[676], keySeed >>> 1, 835));
            }
            if (AdActivity.isActive()) {
                throw new IllegalStateException(decode(encodedStrings[389] + 1, encodedStrings[676], 804));
            }
            // Connectivity is checked before any cached entry is read.
            HttpPostTask.isOnline(AdCache.context);
            switch (adType) {
                case smartwall: {
                    final String json = this.getJson(AdConfig.AdType.smartwall);
                    // An empty or missing entry is deleted before throwing, so the type is no
                    // longer treated as cached.
                    if (json == null || json.equals("")) {
                        this.deleteJson(adType);
                        throw new IOException(decode(encodedStrings[676], -encodedStrings[678], 178));
                    }
                    // A smartwall entry containing the same marker that parseAdJson checks is
                    // shown from the stored video pair instead of being parsed.
                    if (json.contains(decode(encodedStrings[186], encodedStrings[36], 625)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        final String[] videoAdJson = this.getVideoAdJson();
                        final String primary = videoAdJson[0];
                        final String secondary = videoAdJson[1];
                        // Both parts of the video pair must be non-empty; otherwise the smartwall
                        // entry is deleted and an error is logged and thrown.
                        if (primary != null && !primary.equals("") && secondary != null && !secondary.equals("")) {
                            new XmlParserProvider(AdCache.context, this, Main.messageHandler).showCached(primary, secondary);
                            break;
                        }
                        this.deleteJson(adType);
                        AdLog.error(decode(encodedStrings[676], encodedStrings[257], 1138));
                        throw new IOException(decode(encodedStrings[676], -encodedStrings[678], 178));
                    }
                    else {
                        // Other smartwall content goes through parseAdJson, as the overlay,
                        // appwall and interstitial entries do.
                        this.parseAdJson(json);
                        break;
                    }
                }
                case overlay: {
                    final String json = this.getJson(AdConfig.AdType.overlay);
                    if (json == null || json.equals("")) {
                        this.deleteJson(adType);
                        throw new IOException(decode(47, 47, 545));
                    }
                    this.parseAdJson(json);
                    break;
                }
                case appwall: {
                    final String json = this.getJson(AdConfig.AdType.appwall);
                    if (json == null || json.equals("")) {
                        this.deleteJson(adType);
                        throw new IOException(decode(encodedStrings[389] + 1, encodedStrings[389] + 1 | 0xE, 141));
                    }
                    this.parseAdJson(json);
                    break;
                }
                case interstitial: {
                    final String json = this.getJson(AdConfig.AdType.interstitial);
                    if (json == null || json.equals("")) {
                        this.deleteJson(adType);
                        throw new IOException(decode(encodedStrings[920], encodedStrings[79], keySeed | 0x11));
                    }
                    this.parseAdJson(json);
                    break;
                }
                case video: {
                    // Video reads only the stored pair; on failure the video entry is cleared with
                    // deleteVideoJson rather than deleteJson.
                    final String[] videoAdJson = this.getVideoAdJson();
                    final String primary = videoAdJson[0];
                    final String secondary = videoAdJson[1];
                    if (primary != null && !primary.equals("") && secondary != null && !secondary.equals("")) {
                        new XmlParserProvider(AdCache.context, Main.main, Main.messageHandler).showCached(primary, secondary);
                        break;
                    }
                    this.deleteVideoJson();
                    throw new IOException(decode(encodedStrings[94], encodedStrings[384], 943));
                }
                default: {
                    // Any other type fails with an IOException, which the catch below logs and
                    // rethrows.
                    throw new IOException(decode(encodedStrings[920], encodedStrings[33], encodedStrings[17]));
                }
            }
        }
        catch (Exception ex) {
            AdLog.error(decode(keySeed >>> 1, encodedStrings[651], 880) + ex.getMessage());
            throw new Exception(ex.getMessage());
        }
    }
    
    /**
     * Replays requests queued during validation in a fixed order: smartwall, overlay, appwall,
     * video, interstitial, then the banner. The type entries stay in the map after replay. The
     * banner Activity entry is removed and passed on, while its marker key stays.
     */
    protected final void enableAd() {
        try {
            if (this.pendingRequests.containsKey(AdConfig.AdType.smartwall.toString())) {
                this.startInterstitialAd(AdConfig.AdType.smartwall);
            }
            if (this.pendingRequests.containsKey(AdConfig.AdType.overlay.toString())) {
                this.startInterstitialAd(AdConfig.AdType.overlay);
            }
            if (this.pendingRequests.containsKey(AdConfig.AdType.appwall.toString())) {
                this.startInterstitialAd(AdConfig.AdType.appwall);
            }
            if (this.pendingRequests.containsKey(AdConfig.AdType.video.toString())) {
                this.startInterstitialAd(AdConfig.AdType.video);
            }
            if (this.pendingRequests.containsKey(AdConfig.AdType.interstitial.toString())) {
                this.startInterstitialAd(AdConfig.AdType.interstitial);
            }
            if (this.pendingRequests.containsKey(decode(-encodedStrings[37], keySeed, 131))) {
                // If the marker exists but the Activity entry is gone, start360BannerAd receives
                // null and reports an integration error.
                this.start360BannerAd((Activity)this.pendingRequests.remove(decode(65, encodedStrings[70], 728)));
            }
        }
        catch (Exception ex) {
            // A failure stops the remaining replays and is logged silently.
            AdLog.errorSilent(decode(keySeed >>> 1, encodedStrings[607], 604), ex);
        }
    }
    
    /**
     * With a null activity the first block throws and that
     * Throwable is swallowed, and the second block is skipped.
     */
    @Override
    public final void remove360BannerAd(final Activity activity) {
        try {
            try {
                // The content view is cast to FrameLayout, and a child with this fixed id is
                // removed only if it is found.
                final FrameLayout frameLayout = (FrameLayout)activity.findViewById(android.R.id.content);
                final ImageView imageView = (ImageView)frameLayout.findViewById(439759797);
                if (imageView != null) {
                    frameLayout.removeView(imageView);
                }
            }
            catch (Throwable t) {}
            if (activity != null) {
                // The wrapper is found by the id that start360BannerAd set and is detached from
                // the parent it was added to.
                final RelativeLayout relativeLayout = (RelativeLayout)activity.findViewById(70700);
                if (relativeLayout != null) {
                    ((ViewGroup)relativeLayout.getParent()).removeView(relativeLayout);
                }
            }
            // onCloseListener fires even when nothing was removed, but only once a constructor has
            // created the listener.
            if (Main.messageHandler != null) {
                Main.messageHandler.onCloseListener();
            }
        }
        catch (Exception ex) {
            // Failures are logged without their cause, and the close callback may then be skipped.
            AdLog.error(decode(keySeed >>> 1, -encodedStrings[145], 277));
        }
    }
    
    // Rebuilds a string from the delta-encoded byte table.
    private static String decode(int value, final int lengthKey, int index) {
        // The byte count is 83 - lengthKey, so lengthKey must be below 83. The first byte is
        // value+32, deltas start at table offset index+4, and each next byte is the previous one
        // minus the delta minus 1. For example, lengthKey 80 gives 3 bytes: value+32, then that
        // minus t[index+4] minus 1, then that minus t[index+5] minus 1, where t is the table.
        index += 4;
        int last = 83 - lengthKey;
        value += 32;
        int pos = 0;
        final byte[] encodedStrings = Main.encodedStrings;
        final byte[] array = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (encodedStrings == null) {
            previous = last;
            delta = value;
            emit = false;
        }
        else {
            emit = true;
        }
        while (true) {
            if (emit) {
                array[pos] = (byte)value;
                if (pos == last) {
                    // Bytes map to chars 0-255 through the high-byte-0 String constructor, and
                    // interning makes equal decodes share one instance.
                    return new String(array, 0).intern();
                }
                pos++;
                previous = value;
                delta = encodedStrings[index];
                emit = false;
                continue;
            }
            index++;
            value = previous + -delta - 1;
            emit = true;
        }
    }
}
