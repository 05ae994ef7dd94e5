/*
 * Drives the interstitial screen directly: a JSON ad fetched from the test server goes to
 * AdLoader, and the AdActivity intent it starts is built with Robolectric. Page events and the
 * mraid JavaScript bridge are played by hand through the WebView shadow. The server's tracking log
 * and Host.events show how the SDK responded. The response and startedActivity helpers are also
 * used by the overlay and video tests.
 */
package com.dorvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private Main main;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a validated SDK with cleared events and an empty request log.
        main = Host.startSdk();
    }

    /** The stand-in's response of that name, fetched as the SDK fetches it. */
    static JSONObject response(String name) throws Exception {
        // Fetched over HTTP from the test server, so the JSON carries that server's own URLs.
        try (InputStream in = new URL(Host.server.url() + "/" + name).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** AdActivity as the device starts it from the intent its launcher asked for. */
    static ActivityController<AdActivity> startedActivity() {
        // Takes the intent the SDK last started; it is null if nothing was launched.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    private static ActivityController<AdActivity> launch(JSONObject ad) {
        // Constructing the AdLoader is what starts AdActivity, so the instance is not kept.
        new AdLoader(AdCache.context, ad, Main.messageHandler);
        return startedActivity();
    }

    private static MraidView mraidView(ActivityController<AdActivity> controller) throws Exception {
        // adView is private, so reflection reaches the MraidView to drive its client and bridge.
        Field field = AdActivity.class.getDeclaredField("adView");
        field.setAccessible(true);
        return (MraidView) field.get(controller.get());
    }

    @Test
    public void showsOpensAndClosesTheInterstitial() throws Exception {
        ActivityController<AdActivity> controller = launch(response("interstitial"));
        MraidView view = mraidView(controller);
        // Robolectric loads no page, so the finished-page callback is fired by hand to let the ad
        // show and report its impression.
        shadowOf(view).getWebViewClient().onPageFinished(view, null);
        assertTrue(Host.waitFor(() -> !Host.server.requestsTo("/track/interstitial/impression").isEmpty()));
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The ad view's parent must be the first child of the activity's content.
        assertSame(view.getParent(), content.getChildAt(0));

        // The ad's markup calls mraid.open with its landing page.
        String landing = Host.server.url() + "/landing/interstitial";
        Object mraid = shadowOf(view).getJavascriptInterface("mraid");
        mraid.getClass().getMethod("open", String.class).invoke(mraid, landing);
        // Opening starts a view of the landing URL and, as awaited next, sends a click track.
        assertEquals(landing, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(Host.waitFor(() -> !Host.server.requestsTo("/track/interstitial/click").isEmpty()));

        // Back is ignored while the ad shows.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // The view's first child is the control that closes the ad.
        view.getChildAt(0).performClick();
        assertTrue(Host.waitFor(() -> controller.get().isFinishing()));
        controller.pause().stop().destroy();
        // Exactly these two callbacks; opening and clicking add none.
        assertEquals(Arrays.asList("onAdShowing", "onAdClosed"), Host.events);
    }

    @Test
    public void anAdWithoutContentOrWhosePageFailsClosesWithAnError() throws Exception {
        // An empty JSON ad has nothing to show, so the activity finishes by itself.
        ActivityController<AdActivity> empty = launch(new JSONObject());
        assertTrue(Host.waitFor(() -> empty.get().isFinishing()));

        ActivityController<AdActivity> failing = launch(response("interstitial"));
        MraidView view = mraidView(failing);
        // -2 is WebViewClient's host-lookup error code, passed before any page has finished.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", null);
        assertTrue(Host.waitFor(() -> failing.get().isFinishing()));
        // Each of the two failed launches reports the same onAdError.
        assertEquals(Arrays.asList("onAdError: Error occurred while loading ad.",
                "onAdError: Error occurred while loading ad."), Host.events);
    }
}
