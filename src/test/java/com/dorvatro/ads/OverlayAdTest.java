/*
 * Tests the overlay ad: OverlayDialog.handleAdResponse takes a JSON ad and starts AdActivity,
 * which shows an OverlayDialog whose layout holds a WebView for the ad image and a close control.
 * Robolectric renders nothing, so loaded fires the WebView's finished-page callback by hand to let
 * the dialog show. The tests then tap, press back, leave or fail the load. They check which
 * actions close the dialog and the activity, and which callbacks and tracking requests follow.
 */
package com.dorvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OverlayAdTest {

    @Before
    public void setUp() throws Exception {
        // Resets state and waits for validation, so responses can go straight to the overlay code.
        Host.startSdk();
    }

    private static ActivityController<AdActivity> launch(JSONObject response) {
        // Handles the response as the SDK does after a request; the activity is then built from
        // the intent this started.
        OverlayDialog.handleAdResponse(AdCache.context, response, Main.messageHandler);
        return InterstitialAdTest.startedActivity();
    }

    private static OverlayDialog overlay(ActivityController<AdActivity> controller) throws Exception {
        // overlay is private in AdActivity, so reflection is used.
        Field field = AdActivity.class.getDeclaredField("overlay");
        field.setAccessible(true);
        return (OverlayDialog) field.get(controller.get());
    }

    /** The overlay's layout: its web view, then its close control. */
    private static ViewGroup layout(OverlayDialog overlay) {
        // The content's first child is the overlay layout: index 0 is the web view and index 1 the
        // close control.
        return (ViewGroup) ((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the web engine: the overlay's image has loaded. */
    private static OverlayDialog loaded(ActivityController<AdActivity> controller) throws Exception {
        OverlayDialog overlay = overlay(controller);
        WebView webView = (WebView) layout(overlay).getChildAt(0);
        // Passes the last loaded URL so the client sees the image page itself finish.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return overlay;
    }

    @Test
    public void showsOpensAndClosesTheOverlay() throws Exception {
        ActivityController<AdActivity> controller = launch(InterstitialAdTest.response("overlay"));
        OverlayDialog overlay = loaded(controller);
        WebView webView = (WebView) layout(overlay).getChildAt(0);
        // The image URL taken from the response is what the web view loaded.
        assertEquals(Host.server.url() + "/overlay.png", shadowOf(webView).getLastLoadedUrl());
        assertTrue(overlay.isShowing());
        assertTrue(Host.waitFor(() -> !Host.server.requestsTo("/track/overlay/impression").isEmpty()));

        // A bare ACTION_UP at (10, 10) is taken as a tap: it opens the landing page, sends a click
        // track and dismisses the overlay.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Host.server.url() + "/landing/overlay",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(Host.waitFor(() -> !Host.server.requestsTo("/track/overlay/click").isEmpty()));
        assertFalse(overlay.isShowing());
        // The activity finishes after the dialog closes, so this waits instead of checking once.
        assertTrue(Host.waitFor(() -> controller.get().isFinishing()));
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onAdShowing", "onAdClosed"), Host.events);
    }

    @Test
    public void backKeepsTheOverlayWhileLeavingOrItsCloseControlEndsIt() throws Exception {
        ActivityController<AdActivity> controller = launch(InterstitialAdTest.response("overlay"));
        OverlayDialog overlay = loaded(controller);
        // Back is ignored by both the dialog and the activity.
        overlay.onBackPressed();
        controller.get().onBackPressed();
        assertTrue(overlay.isShowing());
        assertFalse(controller.get().isFinishing());
        // Leaving the activity dismisses the overlay and finishes the activity at once, with no
        // wait needed.
        controller.userLeaving();
        assertFalse(overlay.isShowing());
        assertTrue(controller.get().isFinishing());

        ActivityController<AdActivity> closed = launch(InterstitialAdTest.response("overlay"));
        OverlayDialog closedOverlay = loaded(closed);
        // Child 1 is the close control; clicking it dismisses the dialog.
        layout(closedOverlay).getChildAt(1).performClick();
        assertFalse(closedOverlay.isShowing());
        assertTrue(Host.waitFor(() -> closed.get().isFinishing()));
    }

    @Test
    public void aResponseWithoutItsImageOrAnImageThatFailsShowsNothing() throws Exception {
        JSONObject response = InterstitialAdTest.response("overlay");
        // Without "url" there is no image, so no activity starts and the listener hears
        // noAdListener.
        response.remove("url");
        OverlayDialog.handleAdResponse(AdCache.context, response, Main.messageHandler);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Host.waitFor(() -> Host.events.contains("noAdListener")));

        ActivityController<AdActivity> controller = launch(InterstitialAdTest.response("overlay"));
        OverlayDialog overlay = overlay(controller);
        WebView webView = (WebView) layout(overlay).getChildAt(0);
        // The error comes before any page has finished, so the dialog is never shown and the
        // activity finishes.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", null);
        assertFalse(overlay.isShowing());
        assertTrue(controller.get().isFinishing());
        // noAdListener comes from the response without an image, then onAdError from the failed
        // load.
        assertEquals(Arrays.asList("noAdListener", "onAdError: Error occurred while loading ad."), Host.events);
    }
}
