/*
 * Robolectric tests for banners: the 360 banner that Main adds to an activity, and the inline
 * AdView that loads, refreshes and animates ImageBanner children. They also cover AdView's sizes
 * and setters, and how ImageBanner shows content, routes taps and reports events to Host's local
 * server. Tests count server requests by path prefix and build banners from banner.json with
 * fields overridden. They drive each WebView's client directly to fake page loads and errors.
 * Device time moves only when the main looper is advanced, while network requests run on other
 * threads and are awaited through Host.waitFor.
 */
package com.dorvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Waits until the view has a child and returns the last one added; the cast fails if that
     * child is not an ImageBanner.
     */
    private static ImageBanner bannerIn(ViewGroup view) throws Exception {
        Host.waitFor(() -> view.getChildCount() > 0);
        return (ImageBanner) view.getChildAt(view.getChildCount() - 1);
    }

    private static void tap(ImageBanner banner) {
        // A single down event at the origin is sent, with no matching up event.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static WebViewClient client(ImageBanner banner) {
        return shadowOf(banner).getWebViewClient();
    }

    private static int requests(String prefix) {
        return Host.server.requestsTo(prefix).size();
    }

    /** The stand-in's banner with the given fields changed, shown by a new ImageBanner in the view. */
    private static ImageBanner banner(AdView view, boolean testMode, Object... fields) throws Exception {
        // The file's {{SERVER}} placeholder is replaced with the server's base URL, so the
        // banner's URLs point at the local server.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("stubs.dir"),
                "banner.json").toPath())).replace("{{SERVER}}", Host.server.url()));
        // fields holds names and values in turn, so an odd count fails with an index error on the
        // last name.
        for (int i = 0; i < fields.length; i += 2) {
            json.put((String) fields[i], fields[i + 1]);
        }
        // The 320 and 50 given here are the numbers the image markup check in
        // contentTypesAndRichMediaChooseWhatIsShown looks for.
        return new ImageBanner(view.getContext(), 320, 50, null, new AdConfig(json), null, testMode, view);
    }

    /** Runs the main looper for the given seconds of device time, and a moment for the requests it sent. */
    private static void idleSeconds(long seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The sleep and the always-true wait give background request threads time to reach the
        // server before counts are read.
        Thread.sleep(300);
        Host.waitFor(() -> true);
    }

    @Test
    public void banner360ShowsReportsOpensAndCloses() throws Exception {
        Main main = Host.startSdk();
        Activity activity = Host.activity();
        // A placement ID is set so the test can see the 360 banner reset it to zero and report an
        // integration error first.
        AdConfig.setPlacementId(101);
        main.start360BannerAd(activity);
        Host.waitFor(() -> !Host.events.isEmpty());
        assertEquals(0, AdConfig.getPlacementId());
        assertTrue(Host.events.get(0).startsWith("onIntegrationError"));

        // The wrapper is found by this ID, and the same ID is checked to be gone after removal.
        RelativeLayout wrapper = activity.findViewById(70700);
        AdView view = (AdView) wrapper.getChildAt(0);
        assertTrue(view instanceof AbstractAdView && AbstractAdView.isShowing());
        assertEquals(ScreenMetrics.getBannerHeight(activity), view.getLayoutParams().height);
        ImageBanner banner = bannerIn(view);
        // The page load is faked through the client, after which the impression event and the
        // impression tracker each go out once.
        client(banner).onPageFinished(banner, null);
        assertTrue(Host.waitFor(() -> requests("/event/impression") == 1 && requests("/tracker/impression") == 1));

        tap(banner);
        assertTrue(Host.waitFor(() -> requests("/tracker/click") == 1));
        assertTrue(Host.events.contains("onAdLoadedListener") && Host.events.contains("onAdClickedListener"));

        // Removal fires onCloseListener, takes the wrapper out of the activity and clears the
        // static showing flag.
        main.remove360BannerAd(activity);
        Host.waitFor(() -> Host.events.contains("onCloseListener"));
        assertNull(activity.findViewById(70700));
        assertFalse(AbstractAdView.isShowing());
    }

    @Test
    public void inlineBannerLoadsRefreshesAndAnimates() throws Exception {
        Host.startSdk();
        Activity activity = Host.activity();
        AdView view = new AdView(activity, Robolectric.buildAttributeSet().build());
        view.setBannerAnimation(AdViewBase.ANIMATION_TYPE_FADE);
        activity.setContentView(view);
        view.loadAd();
        ImageBanner first = bannerIn(view);
        assertEquals(1, requests("/banner"));

        // Advancing device time by the refresh interval fetches a second banner, which sits beside
        // the first until the first banner's outgoing animation ends.
        idleSeconds(AdViewBase.REFRESH_AD);
        assertTrue(Host.waitFor(() -> view.getChildCount() == 2));
        ImageBanner second = (ImageBanner) view.getChildAt(1);
        List<Animation> in = shadowOf(second).getAnimations();
        List<Animation> out = shadowOf(first).getAnimations();
        assertEquals(1200, in.get(0).getDuration());
        // The fade gives the incoming banner 1200 ms, and the outgoing animation is the second one
        // recorded on the first banner, at 700 ms.
        assertEquals(700, out.get(1).getDuration());
        // Ending the outgoing animation by hand removes the first banner, leaving the second as
        // the only child.
        first.onAnimationEnd();
        assertTrue(Host.waitFor(() -> view.getChildCount() == 1 && view.getChildAt(0) == second));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void bannerSizesFollowTypeAndScreen() {
        AdView phone = new AdView(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(640, phone.getAdWidth());
        assertEquals(100, phone.getAdHeight());
        phone.setBannerType(AdViewBase.BANNER_TYPE_MEDIUM_RECTANGLE);
        assertEquals(600, phone.getAdWidth());
        assertEquals(500, phone.getAdHeight());

        // At 800 dp wide the larger size applies: 1456 by 180 pixels, that is 728 by 90 dp at
        // density 2.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xhdpi");
        AdView tablet = new AdView(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1456, tablet.getAdWidth());
        assertEquals(180, tablet.getAdHeight());
    }

    @Test
    public void settersFallBackAndAnimationsFollowTheName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView fresh = new AdView(activity);
        AdView view = new AdView(activity);
        // Before any setBannerAnimation call there is no animation, yet setting null later behaves
        // like the fade, giving 1200 ms in and 700 ms out.
        assertNull(view.createAnimation(false));
        view.setBannerType(AdViewBase.BANNER_TYPE_MEDIUM_RECTANGLE);
        assertEquals(AdViewBase.BANNER_TYPE_MEDIUM_RECTANGLE, view.bannerType);
        // An unknown type name, or a null placement type, leaves the value a fresh AdView has
        // rather than the one set before.
        view.setBannerType("leaderboard");
        assertEquals(fresh.bannerType, view.bannerType);
        view.setPlacementType(AdViewBase.PLACEMENT_TYPE_INTERSTITIAL);
        assertEquals(AdViewBase.PLACEMENT_TYPE_INTERSTITIAL, view.placementType);
        view.setPlacementType(null);
        assertEquals(fresh.placementType, view.placementType);

        for (String name : new String[] {null, AdViewBase.ANIMATION_TYPE_FADE}) {
            view.setBannerAnimation(name);
            Animation in = view.createAnimation(false);
            Animation out = view.createAnimation(true);
            assertTrue(in instanceof AlphaAnimation && out instanceof AlphaAnimation);
            assertEquals(1200, in.getDuration());
            assertEquals(700, out.getDuration());
        }
        // Both slide animations last 900 ms in either direction.
        for (String name : new String[] {AdViewBase.ANIMATION_TYPE_LEFT_TO_RIGHT, AdViewBase.ANIMATION_TYPE_TOP_DOWN}) {
            view.setBannerAnimation(name);
            for (boolean reverse : new boolean[] {false, true}) {
                Animation animation = view.createAnimation(reverse);
                assertTrue(animation instanceof TranslateAnimation);
                assertEquals(900, animation.getDuration());
            }
        }
    }

    @Test
    public void contentTypesAndRichMediaChooseWhatIsShown() throws Exception {
        Host.startSdk();
        Activity activity = Host.activity();
        AdView view = new AdView(activity);
        // Content types 1, 2 and 5 put the contentUrl text into the page as data, while type 4
        // loads contentUrl as an address.
        for (int type : new int[] {1, 2, 5}) {
            ImageBanner banner = banner(view, false, "contentType", type, "contentUrl", "Banner text " + type);
            assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Banner text " + type));
        }
        ImageBanner page = banner(view, false, "contentType", 4, "contentUrl", Host.server.url() + "/page");
        assertEquals(Host.server.url() + "/page", shadowOf(page).getLastLoadedUrl());
        // Without a content type override, the banner's image markup carries its 320 by 50 size,
        // and the postUrl does not appear in it.
        ImageBanner code = banner(view, false, "postUrl", Host.server.url() + "/post");
        String data = shadowOf(code).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains(Host.server.url() + "/banner.png") && data.contains("320") && data.contains("50"));
        assertFalse(data.contains("/post"));
        // This configuration throws a NullPointerException from construction, and an error event
        // still reaches the server.
        assertThrows(NullPointerException.class, () -> banner(view, false, "contentType", 4));
        assertTrue(Host.waitFor(() -> requests("/event/error") == 1));

        JSONObject richMedia = new JSONObject().put("adType", AdViewBase.BANNER_TYPE_RICH_MEDIA).put("html", "<p>Rich</p>");
        // Rich media stays an ImageBanner until showMRinInApp(true). After that, the same JSON
        // replaces the child with an MraidView, and closing the MraidView leaves the view empty.
        view.parseAd(richMedia, richMedia.toString());
        assertTrue(view.getChildAt(0) instanceof ImageBanner);
        view.showMRinInApp(true);
        view.parseAd(richMedia, richMedia.toString());
        assertTrue(Host.waitFor(() -> view.getChildCount() == 1 && view.getChildAt(0) instanceof MraidView));
        ((MraidView) view.getChildAt(0)).closeAd();
        assertTrue(Host.waitFor(() -> view.getChildCount() == 0));
    }

    @Test
    public void actionTypesRouteATap() throws Exception {
        Host.startSdk();
        Activity activity = Host.activity();
        AdView view = new AdView(activity);
        // Fetching is blocked and a fetch time is set so the tap can be seen to re-enable fetching
        // and zero the time.
        view.canFetchAd = false;
        view.lastAdFetchedTime = 1;
        ImageBanner browser = banner(view, false);
        tap(browser);
        assertTrue(Host.waitFor(() -> requests("/tracker/click") == 1 && Host.events.contains("onAdClickedListener")));
        assertTrue(view.canFetchAd && view.lastAdFetchedTime == 0);
        // The default banner sends only the click tracker, and its click event URL reads null
        // afterwards.
        assertNull(browser.ad.getEventUrl(AdViewBase.EVENT_BANNER_CLICK));

        // directClick and each of the two action types send both the click event and the tracker,
        // bringing the counts to 3 and 4.
        tap(banner(view, false, "directClick", true));
        assertTrue(Host.waitFor(() -> requests("/event/click") == 1 && requests("/tracker/click") == 2));
        tap(banner(view, false, "actionType", AdViewBase.AD_TYPE_BACM));
        tap(banner(view, false, "actionType", AdViewBase.AD_TYPE_BACC));
        assertTrue(Host.waitFor(() -> requests("/event/click") == 3 && requests("/tracker/click") == 4));

        ImageBanner content = banner(view, false, "actionType", "none", "contentType", 4, "contentUrl", Host.server.url() + "/page");
        tap(banner(view, false, "actionType", "none"));
        // With action type none and before any tap, a tap on a plain banner sends nothing, and a
        // link in the content page is loaded in place.
        client(content).shouldOverrideUrlLoading(content, Host.server.url() + "/next");
        assertEquals(Host.server.url() + "/next", shadowOf(content).getLastLoadedUrl());
        // After the tap, the landing link adds one click tracker and no click event, and the
        // WebView ends on the content page rather than the landing URL.
        tap(content);
        client(content).shouldOverrideUrlLoading(content, Host.server.url() + "/page");
        client(content).shouldOverrideUrlLoading(content, Host.server.url() + "/landing");
        assertTrue(Host.waitFor(() -> requests("/tracker/click") == 5));
        assertEquals(3, requests("/event/click"));
        assertEquals(Host.server.url() + "/page", shadowOf(content).getLastLoadedUrl());
    }

    @Test
    public void eventsAreSentOnceAndNotInTestModeNorErrorsWhenOff() throws Exception {
        Host.startSdk();
        Activity activity = Host.activity();
        AdView view = new AdView(activity);
        // In test mode only the impression tracker goes out, with no error, impression or click
        // event and no click tracker, as the final totals confirm.
        ImageBanner test = banner(view, true, "directClick", true);
        client(test).onReceivedError(test, -2, "offline", null);
        client(test).onPageFinished(test, null);
        tap(test);
        assertTrue(Host.waitFor(() -> requests("/tracker/impression") == 1));

        // With error reporting off, the error reaches the listener as onAdError but not the
        // server. The impression URL reads null after its first send, so the second page load
        // sends no further event.
        ImageBanner quiet = banner(view, false, "errorReporting", false);
        client(quiet).onReceivedError(quiet, -2, "offline", null);
        client(quiet).onPageFinished(quiet, null);
        assertTrue(Host.waitFor(() -> quiet.ad.getEventUrl(AdViewBase.EVENT_BANNER_IMPRESSION) == null));
        client(quiet).onPageFinished(quiet, null);
        // The pause gives a duplicate send, if there is one, time to arrive before counting.
        Thread.sleep(300);
        assertEquals(1, requests("/event/impression"));
        assertEquals(0, requests("/event/error") + requests("/event/click") + requests("/tracker/click"));
        assertEquals(2, requests("/tracker/impression"));
        assertTrue(Host.events.contains("onAdError: offline"));
    }

    @Test
    public void refreshFollowsTheTimerClicksAndStop() throws Exception {
        Host.startSdk();
        Activity activity = Host.activity();
        AdView view = new AdView(activity);
        // loadAd on a view that is not attached requests nothing, even after a full refresh
        // interval.
        view.loadAd();
        idleSeconds(AdViewBase.REFRESH_AD);
        assertEquals(0, requests("/banner"));

        // Attaching triggers the first request, and the refresh comes only after the full
        // interval, not two seconds before it.
        activity.setContentView(view);
        ImageBanner banner = bannerIn(view);
        idleSeconds(AdViewBase.REFRESH_AD - 2);
        assertEquals(1, requests("/banner"));
        idleSeconds(3);
        assertTrue(Host.waitFor(() -> requests("/banner") == 2));

        Host.waitFor(() -> view.canFetchAd);
        // A tap while fetching is allowed triggers a new request within a second.
        tap(banner);
        idleSeconds(1);
        assertTrue(Host.waitFor(() -> requests("/banner") == 3));

        // A detached view does not refresh, and attaching it again requests at once.
        activity.setContentView(new FrameLayout(activity));
        idleSeconds(2 * AdViewBase.REFRESH_AD);
        assertEquals(3, requests("/banner"));
        activity.setContentView(view);
        assertTrue(Host.waitFor(() -> requests("/banner") == 4));
        Host.waitFor(() -> view.canFetchAd);
        // stopAd ends refreshing even though the view stays attached.
        view.stopAd();
        idleSeconds(2 * AdViewBase.REFRESH_AD);
        assertEquals(4, requests("/banner"));
    }
}
