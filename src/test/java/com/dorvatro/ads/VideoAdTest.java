/*
 * Tests video ads: a VAST document from the test server is parsed by XmlParser or
 * XmlParserProvider and shown in a VpaidLayout with a VideoView, an icon and an endcard.
 * Robolectric plays no media, so the tests set a duration, fire the prepared and completion
 * listeners and seek the player by hand. They then idle the main looper for simulated time so the
 * layout's timed checks run. Results are read from the server's tracking requests, the layout's
 * views and flags, and Host.events.
 */
package com.dorvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    /** The stand-in's VAST document with one text replaced. */
    private static String document(String text, String replacement) throws Exception {
        // Reads video.xml from the stubs directory, fills in the server URL for {{SERVER}} and
        // applies one replacement; two empty strings leave it as read.
        return new String(Files.readAllBytes(new File(System.getProperty("stubs.dir"), "video.xml").toPath()), "UTF-8")
                .replace("{{SERVER}}", Host.server.url()).replace(text, replacement);
    }

    /** A video screen on the host's activity for the document, started and prepared once its icon is shown. */
    private static VpaidLayout play(String xml) throws Throwable {
        Activity activity = Host.activity();
        // The layout is built on a plain host activity with the media URL given directly,
        // bypassing Main and AdActivity.
        VpaidLayout layout = new VpaidLayout(activity, new XmlParser(new StringReader(xml)),
                new Handler(Looper.getMainLooper()), Uri.parse(Host.server.url() + "/video.mp4"), null, null);
        activity.setContentView(layout);
        layout.start();
        // Waits for the icon image before preparing the player, so the icon's state is settled
        // when playback begins.
        assertTrue(Host.waitFor(() -> layout.iconView.getDrawable() != null));
        // A 30000 ms duration puts the quartiles at 7500, 15000 and 22500 ms.
        shadowOf(layout.videoPlayer).setDuration(30000);
        // onPrepared is fired by hand with a new MediaPlayer, because Robolectric never prepares
        // the video.
        shadowOf(layout.videoPlayer).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }

    private static void advance(int millis) throws Exception {
        // idleFor advances the looper's clock, so delayed progress callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void videoAdFromMainPlaysInAdActivity() throws Exception {
        Main main = Host.startSdk();
        AdConfig.setCachingEnabled(false);
        // Caching is off, so the answer is shown at once instead of cached.
        main.startInterstitialAd(AdConfig.AdType.video);
        Intent[] started = new Intent[1];
        // Assigning inside the lambda keeps the intent in a one-element array, because a lambda
        // cannot assign a local variable.
        assertTrue(Host.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(Host.server.url() + "/video.mp4", started[0].getDataString());

        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, started[0]).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        VpaidLayout layout = (VpaidLayout) content.getChildAt(0);
        // The loading view stays visible until the player is prepared.
        assertEquals(View.VISIBLE, layout.loadingView.getVisibility());
        assertTrue(Host.waitFor(() -> layout.iconView.getDrawable() != null));

        ShadowVideoView video = shadowOf(layout.videoPlayer);
        video.setDuration(30000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, layout.loadingView.getVisibility());
        assertTrue(Host.waitFor(() -> Host.server.requestsTo("/track/impression").size() == 1
                && Host.server.requestsTo("/track/start").size() == 1));

        // At 4 s the icon is still hidden, because the document gives it an offset of five
        // seconds.
        layout.videoPlayer.seekTo(4000);
        advance(1000);
        assertEquals(View.GONE, layout.iconView.getVisibility());
        // At 5 s the icon appears and exactly one iconView track is sent.
        layout.videoPlayer.seekTo(5000);
        advance(1000);
        assertEquals(View.VISIBLE, layout.iconView.getVisibility());
        assertTrue(Host.waitFor(() -> Host.server.requestsTo("/track/iconView").size() == 1));
        // Ten seconds of simulated time later the icon is hidden again.
        advance(10000);
        assertEquals(View.GONE, layout.iconView.getVisibility());

        // The close control is looked up by its fixed view id.
        View close = content.findViewById(439759797);
        assertNotNull(close);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Closing delivers onAdClosed and exactly one close track.
        assertTrue(Host.waitFor(() -> Host.events.contains("onAdClosed")
                && Host.server.requestsTo("/track/close").size() == 1));
    }

    @Test
    public void iconWithoutOffsetShowsAtOnceAndItsClickRefreshesTheAdWithWhatWasSeen() throws Throwable {
        Host.startSdk();
        // With the offset attribute removed, the icon is visible as soon as playback starts.
        VpaidLayout layout = play(document(" offset=\"00:00:05\"", ""));
        assertEquals(View.VISIBLE, layout.iconView.getVisibility());
        advance(10000);
        assertEquals(View.GONE, layout.iconView.getVisibility());

        // A click on the icon, even while it is hidden, sends one iconClick track.
        layout.iconView.performClick();
        assertTrue(Host.waitFor(() -> Host.server.requestsTo("/track/iconClick").size() == 1));
        // After 45 s of simulated time the layout posts to /video for a new ad, with its iconView
        // and iconClick counts first in the body.
        advance(45000);
        assertTrue(Host.waitFor(() -> Host.server.requestsTo("/video").size() == 1));
        assertTrue(Host.server.requestsTo("/video").get(0).startsWith("POST /video iconView=1&iconClick=1&"));
    }

    @Test
    public void trackingIsSentForEachEvent() throws Throwable {
        Host.startSdk();
        VpaidLayout layout = play(document("", ""));
        String[] quartiles = {"/track/firstQuartile", "/track/midpoint", "/track/thirdQuartile"};
        for (int i = 0; i < quartiles.length; i++) {
            // 7500 × (i + 1) ms lands on each quarter of the 30000 ms duration: 7500, 15000 and
            // 22500.
            layout.videoPlayer.seekTo(7500 * (i + 1));
            advance(1000);
            String quartile = quartiles[i];
            assertTrue(quartile, Host.waitFor(() -> Host.server.requestsTo(quartile).size() == 1));
        }

        // Completion is fired by hand, then a click on the player sends the click track.
        shadowOf(layout.videoPlayer).getOnCompletionListener().onCompletion(null);
        layout.videoPlayer.performClick();
        assertTrue(Host.waitFor(() -> Host.server.requestsTo("/track/complete").size() == 1
                && Host.server.requestsTo("/track/click").size() == 1));
        // After completion the layout is flagged as both completed and paused.
        assertTrue(layout.isCompleted && layout.isPaused);
    }

    @Test
    public void endcardPageGetsItsCloseControlWhichHidesTheEndcard() throws Throwable {
        Host.startSdk();
        VpaidLayout layout = play(document("", ""));
        // EndcardWebView is an inner class, so it is created through the layout instance.
        VpaidLayout.EndcardWebView endcard = layout.new EndcardWebView(layout.activity);
        ((ViewGroup) layout.endcardLayout).addView(endcard);
        layout.endcardLayout.setVisibility(View.VISIBLE);
        // Finishing the endcard page adds its close control as the endcard layout's second child.
        shadowOf(endcard).getWebViewClient().onPageFinished(endcard, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) layout.endcardLayout).getChildAt(1).performClick();
        assertEquals(View.GONE, layout.endcardLayout.getVisibility());
    }

    @Test
    public void errorDocumentAndDocumentWithoutMediaFileReachOnAdError() throws Throwable {
        Main main = Host.startSdk();
        XmlParserProvider provider = new XmlParserProvider(AdCache.context, main, Main.messageHandler);
        // The text of a VAST Error element becomes the onAdError message.
        provider.parse("<VAST version=\"3.0\"><Error>No ad available</Error></VAST>", true);
        // Renaming MediaFiles removes every media file, which gives the second error.
        provider.parse(document("<MediaFiles>", "<Unused>").replace("</MediaFiles>", "</Unused>"), true);
        assertTrue(Host.waitFor(() -> Host.events.size() == 2));
        assertEquals("onAdError: No ad available", Host.events.get(0));
        assertEquals("onAdError: The video ad has no media file", Host.events.get(1));
        // Neither document starts an activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void childrenThatNoBranchReadsAndAnIconWithoutWidthLoseNoMediaFile() throws Throwable {
        Main main = Host.startSdk();
        // With caching on, each parsed document that keeps its media file is cached and reported
        // as onAdCached: video.
        AdConfig.setCachingEnabled(true);
        XmlParserProvider provider = new XmlParserProvider(AdCache.context, main, Main.messageHandler);
        // The three documents add an AdServingId, a CreativeExtensions block and an Icon with only
        // a height.
        provider.parse(document("<Creatives>", "<AdServingId>stand-in-1</AdServingId><Creatives>"), true);
        provider.parse(document("<MediaFiles>", "<CreativeExtensions><CreativeExtension type=\"text/plain\">note"
                + "</CreativeExtension></CreativeExtensions><MediaFiles>"), true);
        provider.parse(document("<MediaFiles>", "<Icons><Icon height=\"32\"><StaticResource creativeType=\"image/png\">"
                + Host.server.url() + "/icon.png</StaticResource></Icon></Icons><MediaFiles>"), true);
        assertTrue(Host.waitFor(() -> Host.events.size() == 3));
        // Three identical onAdCached callbacks show that none of the documents lost its media
        // file.
        assertEquals(Collections.nCopies(3, "onAdCached: video"), Host.events);
    }

    @Test
    public void cachedVideoIsShownByShowCachedAd() throws Exception {
        Main main = Host.startSdk();
        AdConfig.setCachingEnabled(true);
        main.startInterstitialAd(AdConfig.AdType.video);
        assertTrue(Host.waitFor(() -> Host.events.contains("onAdCached: video")));
        // The second entry of getVideoAdJson holds the cached media URL.
        assertEquals(Host.server.url() + "/video.mp4", main.getVideoAdJson()[1]);
        // Caching alone shows nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // showCachedAd starts the activity with the cached media URL, and the parser is still
        // there for it to use.
        main.showCachedAd(AdConfig.AdType.video);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Host.server.url() + "/video.mp4", started.getDataString());
        assertNotNull(XmlParserProvider.getParser());
    }
}
