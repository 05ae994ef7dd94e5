/*
 * Plays a video ad and drives its tracking: the constructor stacks the video, the optional icon,
 * an empty endcard layer and a spinner, and start() wires the listeners, loads the icon, schedules
 * the close control and starts playback. onPrepared fires impressions and "start" and begins a
 * once-a-second quartile poll in run(); onCompletion fires "complete" and shows a companion as the
 * endcard. The close control and refreshAfter end the ad by sending -3 to the shared handler, and
 * endcard events gathered in trackingParams go out with the next ad request.
 */
package com.dorvatro.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The video ad's screen: the video, its loading view, the icon, the endcard and the close control.
 * It is the video's listener, its click listener and the close control's, and, as a Runnable, it
 * sends the quartile tracking while the video plays.
 */
final class VpaidLayout extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener, Runnable {

    /**
     * Fired in order by run(); quartilesSent indexes the next one, so each is sent at most once
     * per layout.
     */
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    final Activity activity;
    final Handler handler;
    final XmlParser.Creative linear;
    final XmlParser.AdParamsParser adParams;
    /**
     * Endcard events as name=1 pairs, added by reportEvent and sent with the next request in
     * refreshAfter.
     */
    final ArrayList<BasicNameValuePair> trackingParams = new ArrayList<BasicNameValuePair>();
    ImageView iconView;
    View endcardLayout;
    View loadingView;
    VideoView videoPlayer;
    boolean iconReady;
    long iconOffset;
    long iconDuration;
    boolean isPaused;
    boolean isCompleted;

    private final XmlParser xmlParser;
    private final Uri videoUri;
    private final ProgressDialog progressDialog;
    private int quartilesSent;
    private final Runnable iconOffsetCheck = new VpaidLayout$9(this);

    VpaidLayout(Activity activity, XmlParser xmlParser, Handler handler, Uri videoUri, Object unused,
                ProgressDialog progressDialog) throws JSONException {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        this.xmlParser = xmlParser;
        this.videoUri = videoUri;
        this.progressDialog = progressDialog;
        // The linear creative is required: a missing entry makes getAdParams throw, and one of
        // another type makes the cast throw.
        this.linear = (XmlParser.Creative) xmlParser.getCreatives().get(XmlParser.LINEAR);
        // Without ad parameters an empty set is parsed, so later calls on adParams need no null
        // check.
        this.adParams = linear.getAdParams() != null ? linear.getAdParams() : new XmlParser.AdParamsParser("{}", false);
        setBackgroundColor(Color.BLACK);
        videoPlayer = new VideoView(activity);
        addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        iconView = new ImageView(activity);
        iconView.setVisibility(GONE);
        XmlParser.IconParser icon = linear.getIconParser();
        // The icon view is attached only when the creative has an icon; anything but "right" or
        // "bottom" places it left and top.
        if (icon != null)
            addView(iconView, new LayoutParams(icon.getWidth(), icon.getHeight(),
                    ("right".equals(icon.getxPosition()) ? Gravity.RIGHT : Gravity.LEFT)
                            | ("bottom".equals(icon.getyPosition()) ? Gravity.BOTTOM : Gravity.TOP)));
        endcardLayout = new FrameLayout(activity);
        addView(endcardLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(activity);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Loads the icon and the video, and adds the close control once the close delay has passed. */
    void start() {
        videoPlayer.setOnPreparedListener(this);
        videoPlayer.setOnCompletionListener(this);
        if (linear.getVideoClickThrough() != null)
            videoPlayer.setOnClickListener(this);
        XmlParser.IconParser icon = linear.getIconParser();
        if (icon != null && icon.getStaticUrl() != null)
            new VpaidLayout$6(this, icon.getIconClickThrough(), icon, icon.getOffset(), icon.getDuration(),
                    icon.getStaticUrl()).start();
        // The close control goes on the activity's content view, not this layout, after
        // getCloseDelay milliseconds; its listener is this layout, so a tap takes onClick's close
        // branch.
        if (adParams.isAddClose())
            handler.postDelayed(new Runnable() {
                public void run() {
                    ImageView close = new ImageView(activity);
                    close.setId(439759797);
                    close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                    close.setOnClickListener(VpaidLayout.this);
                    ((FrameLayout) activity.findViewById(android.R.id.content)).addView(close,
                            new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                }
            }, adParams.getCloseDelay());
        videoPlayer.setVideoURI(videoUri);
        videoPlayer.start();
    }

    /** Playback starts: the impressions, the start tracking, the icon's offset and the quartiles. */
    public void onPrepared(MediaPlayer mediaPlayer) {
        handler.post(new VpaidLayout$7(this));
        if (progressDialog != null)
            progressDialog.dismiss();
        if (xmlParser.getImpressions() != null)
            fireTrackingUrls(this, urls(xmlParser.getImpressions(), XmlParser.IMPRESSION));
        fireEvent("start");
        // The icon's offset check is posted here only when iconReady has been set by this point.
        if (iconReady)
            handler.post(iconOffsetCheck);
        handler.post(this);
    }

    public void run() {
        int duration = videoPlayer.getDuration();
        // Each pass fires every quartile the position has passed, so a late tick catches up, and
        // 4L keeps the product in long. For a 20000 ms video at 10500 ms, 42000 reaches 20000 and
        // 40000, firing firstQuartile and midpoint, then stops below 60000; a duration of 0 or
        // less fires nothing.
        while (duration > 0 && quartilesSent < QUARTILES.length
                && videoPlayer.getCurrentPosition() * 4L >= (quartilesSent + 1L) * duration)
            fireEvent(QUARTILES[quartilesSent++]);
        handler.postDelayed(this, 1000L);
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        isCompleted = true;
        // Stops the quartile poll, so no quartile fires after "complete".
        handler.removeCallbacks(this);
        fireEvent("complete");
        // Only the first companion creative found becomes the endcard; the return ends the loop,
        // and with no companion the endcard layer stays empty.
        for (Object creative : xmlParser.getCreatives().values()) {
            if (creative instanceof XmlParser.CompanionAdParser) {
                EndcardWebView endcard = new EndcardWebView(activity);
                ((ViewGroup) endcardLayout).addView(endcard);
                endcard.load((XmlParser.CompanionAdParser) creative);
                endcardLayout.setVisibility(VISIBLE);
                return;
            }
        }
    }

    /** A click on the video opens its click-through; one on the close control ends the ad. */
    public void onClick(View view) {
        // Only the video and the close control have this listener, so any other view is the close
        // control.
        if (view == videoPlayer) {
            // The video is paused, not stopped, while the click-through is open; isPaused records
            // that.
            videoPlayer.pause();
            isPaused = true;
            IntentLauncher.openUrl(activity, linear.getVideoClickThrough());
            if (linear.getVideoClickTracking() != null)
                fireTrackingUrls(this, urls(linear.getVideoClickTracking(), XmlParser.Creative.CLICK_TRACKING));
            return;
        }
        // Clearing every pending callback and message stops the quartile poll, the icon offset
        // check and a close control not yet added from running after the ad ends.
        handler.removeCallbacksAndMessages(null);
        fireEvent("close");
        new VpaidLayout$2(this).run();
        videoPlayer.stopPlayback();
        handler.sendEmptyMessage(-3);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the poll and the icon offset check keeps them from touching the views after the
        // layout leaves the window.
        handler.removeCallbacks(this);
        handler.removeCallbacks(iconOffsetCheck);
        super.onDetachedFromWindow();
    }

    /** After the given seconds, ends this ad and requests the next with what the helpers recorded. */
    void refreshAfter(int seconds) {
        // The close and the next request happen in one callback after seconds * 1000L
        // milliseconds; the long literal keeps a large delay from overflowing int.
        handler.postDelayed(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(-3);
                // trackingParams is copied into a new list, so events reported after this point do
                // not change the request.
                new XmlParserProvider(activity, Main.main, Main.messageHandler)
                        .request(new ArrayList<NameValuePair>(trackingParams));
            }
        }, seconds * 1000L);
    }

    /**
     * Hides the endcard layer and destroys the page before scheduling the next ad after
     * refreshTime seconds.
     */
    void closeEndcard(EndcardWebView endcard, int refreshTime) {
        endcardLayout.setVisibility(GONE);
        endcard.destroy();
        refreshAfter(refreshTime);
    }

    private void fireEvent(String event) {
        // Sends every URL registered for the event; an event with no entry, or no map at all,
        // sends nothing.
        HashMap<String, Set<String>> events = linear.getTrackingEventMap();
        if (events != null && events.get(event) != null)
            fireTrackingUrls(this, events.get(event).toArray(new String[0]));
    }

    /**
     * Collects the value under key from each entry in order; an entry without it leaves null in
     * that slot.
     */
    private static String[] urls(List<HashMap<String, String>> entries, String key) {
        String[] urls = new String[entries.size()];
        for (int i = 0; i < urls.length; i++)
            urls[i] = entries.get(i).get(key);
        return urls;
    }

    static void fireTrackingUrls(VpaidLayout layout, String[] urls) {
        new Thread(new UrlFetcher(DeviceInfo.getAndroidId(), urls), "VideoTracking").start();
    }

    static void scheduleIconHide(VpaidLayout layout, long duration) {
        layout.handler.postDelayed(new VpaidLayout$8(layout), duration);
    }

    /** Milliseconds of "HH:MM:SS" or "HH:MM:SS.mmm". */
    static long parseTime(String time) {
        // Needs three colon-separated parts: "00:01:30.5" gives (0*3600 + 1*60)*1000 +
        // round(30.5*1000) = 90500. Fewer parts throw ArrayIndexOutOfBoundsException and a
        // non-number throws NumberFormatException.
        String[] parts = time.trim().split(":");
        return (Long.parseLong(parts[0]) * 3600L + Long.parseLong(parts[1]) * 60L) * 1000L
                + Math.round(Double.parseDouble(parts[2]) * 1000d);
    }

    /**
     * The endcard companion's page. The page's script calls share, openDeepLink and close on
     * the object "endcard".
     */
    final class EndcardWebView extends WebView implements View.OnClickListener {

        final VpaidLayout owner = VpaidLayout.this;

        EndcardWebView(Context context) {
            super(context);
            getSettings().setJavaScriptEnabled(true);
            // Before API 17 page script can reach any public method of a bridge through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The view itself is the bridge, so only its @JavascriptInterface methods are
                // callable from the page.
                addJavascriptInterface(this, "endcard");
            }
            setWebViewClient(new VpaidLayout$EndcardWebView$9(this));
        }

        void load(XmlParser.CompanionAdParser companion) {
            // An iframe URL wins; otherwise the companion's HTML string is loaded as markup with
            // no base URL.
            if (companion.getIframeUrl() != null)
                loadUrl(companion.getIframeUrl().trim());
            else
                loadDataWithBaseURL(null, companion.getHtmlUrl(), "text/html", "UTF-8", null);
        }

        /** The endcard's own close control, in its top left corner. */
        void addClose() {
            ImageView close = new ImageView(getContext());
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(this);
            ((ViewGroup) endcardLayout).addView(close, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }

        public void onClick(View view) {
            new VpaidLayout$EndcardWebView$8(this).run();
        }

        void reportEvent(String event) {
            // Each call appends a pair, so a repeated event is sent more than once with the next
            // request.
            owner.trackingParams.add(new BasicNameValuePair(event, "1"));
        }

        /** A page action that failed closes the endcard. */
        void onFailure() {
            owner.handler.post(new VpaidLayout$EndcardWebView$8(this));
        }

        @JavascriptInterface
        public void share(String subject, String text) {
            new VpaidLayout$EndcardWebView$4(this, subject, text).onReceiveValue(Boolean.TRUE);
        }

        @JavascriptInterface
        public void openDeepLink(String link) {
            new VpaidLayout$EndcardWebView$5(this, link).onReceiveValue(Boolean.TRUE);
        }

        @JavascriptInterface
        public void close() {
            // Bridge calls arrive on a WebView thread, so the close is posted to run on the
            // handler's thread.
            owner.handler.post(new VpaidLayout$EndcardWebView$8(this));
        }
    }
}
