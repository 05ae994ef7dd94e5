/*
 * Tests how Main.startInterstitialAd turns a full-screen ad request into a POST to the ad server,
 * and which requests it refuses before sending. Each test begins with Host.configure or
 * Host.startSdk, which reset the shared static SDK state, the recorded listener events and the
 * server's request log, so no test depends on another. Assertions read the requests the test
 * server recorded and the listener callbacks in Host.events. Host.waitFor pumps the main looper
 * until the asynchronous answer has been delivered.
 */
package com.dorvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenRequestTest {

    @Test
    public void requestPostsToTheTypesPathAndTheAnswerReachesTheListener() throws Exception {
        // startSdk returns only after validation has ended, so the request below is sent at once
        // instead of being held for replay.
        Main main = Host.startSdk();
        AdConfig.setCachingEnabled(true);
        // The interstitial type is expected at /rmi with placement_type=fullpage, and caching
        // switched on above shows up as cache=1.
        main.startInterstitialAd(AdConfig.AdType.interstitial);
        // Waits for any callback, because the server's answer arrives asynchronously and is
        // delivered on the main looper.
        assertTrue(Host.waitFor(() -> !Host.events.isEmpty()));
        List<String> sent = Host.server.requestsTo("/rmi");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("POST /rmi "));
        // Each parameter is matched as a substring, so their order and the body's other fields are
        // not pinned here; the assertion message names the missing one.
        for (String param : new String[] {"placement_type=fullpage", "cache=1", "app_id=1234", "api_key=test-key"}) {
            assertTrue(param, sent.get(0).contains(param));
        }
        // The stand-in's ad names its fields as the code's comments do; the SDK reads them under
        // names that only its hidden strings give, so it reports the ad as one it cannot take.
        assertEquals(Arrays.asList("noAdListener"), Host.events);
    }

    @Test
    public void requestsDuringValidationAreReplayedAndAfterAFailedOneDropped() throws Exception {
        // Only configure, not startSdk: Main is built here and the request below runs while
        // validation is still in progress.
        Host.configure();
        Main main = new Main(Host.activity());
        main.startInterstitialAd(AdConfig.AdType.overlay);
        // Nothing has reached the server yet, because the request is held until validation
        // finishes.
        assertTrue(Host.server.requests.isEmpty());
        // Replayed once validation succeeds; with caching off the answer goes through parseAdJson.
        assertTrue(Host.waitFor(() -> Host.events.contains("noAdListener")));
        // Exactly one request to the overlay path shows that the held request was replayed once
        // and not duplicated.
        assertEquals(1, Host.server.requestsTo("/ol").size());
        assertTrue(Host.server.requestsTo("/ol").get(0).contains("cache=0"));

        // Second round: an app id of 0 fails validation, so a later request must produce neither a
        // callback nor a server request.
        Host.configure();
        AdConfig.setAppId(0);
        main = new Main(Host.activity());
        Host.waitFor(() -> !Main.isValidationInProgress);
        // Idling after validation delivers whatever it posted, so the clear below removes only
        // what the failed validation reported.
        shadowOf(Looper.getMainLooper()).idle();
        Host.events.clear();
        main.startInterstitialAd(AdConfig.AdType.appwall);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list, not merely no noAdListener: after a failed validation the request is
        // dropped without any callback.
        assertEquals(Collections.emptyList(), Host.events);
        assertTrue(Host.server.requestsTo("/appwall").isEmpty());
    }

    @Test
    public void requestsTooSoonOrWithTheSdkDisabledAreIntegrationErrors() throws Exception {
        Main main = Host.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // Binds a free port and closes it again, so the server URL points at a local port that
        // nothing answers.
        try (ServerSocket socket = new ServerSocket(0)) {
            metaData.putString(Url.SERVER_URL_KEY, "https://localhost:" + socket.getLocalPort());
        }
        // This overlay request goes to the unreachable address and gets no answer.
        main.startInterstitialAd(AdConfig.AdType.overlay);
        // The time is advanced before sending, so a request that nothing answers still counts.
        assertTrue(main.getNextAdCallTime(AdCache.context) > System.currentTimeMillis());
        // The working URL is restored, yet the next interstitial is still refused because of the
        // time set by the overlay request.
        metaData.putString(Url.SERVER_URL_KEY, Host.server.url());
        main.startInterstitialAd(AdConfig.AdType.interstitial);
        // The first video request is allowed because video keeps its own next-call time; it sets
        // that time.
        main.startInterstitialAd(AdConfig.AdType.video);
        // This repeat comes too soon and is the second integration error.
        main.startInterstitialAd(AdConfig.AdType.video);
        assertTrue(main.getNextVideoAdCallTime(AdCache.context) > System.currentTimeMillis());
        assertTrue(Host.waitFor(() -> Host.events.contains("noAdListener")));
        // One error for the interstitial, one for the repeated video, and neither reached /rmi.
        assertEquals(Arrays.asList("onIntegrationError", "onIntegrationError"), errors());
        assertTrue(Host.server.requestsTo("/rmi").isEmpty());

        // No activity, hence no context: the SDK counts as disabled.
        Host.events.clear();
        // Both integration errors expected after the clear come from this Main built with a null
        // activity.
        new Main(null).startInterstitialAd(AdConfig.AdType.overlay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onIntegrationError", "onIntegrationError"), errors());
    }

    @Test
    public void aCachedTypeOrAShowingAdActivityRefusesTheRequestAfterTheTimeCheck() throws Exception {
        Main main = Host.startSdk();
        // Saving an appwall ad makes appwall count as already cached.
        main.saveJson(AdConfig.AdType.appwall, "{}");
        // Refused because appwall is cached: the first onAdError.
        main.startInterstitialAd(AdConfig.AdType.appwall);
        Intent overlay = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .setAction(Intent.ACTION_VIEW).putExtra(AdActivity.EXTRA_AD_KIND, AdActivity.KIND_OVERLAY);
        // A created overlay AdActivity marks an ad screen as showing, so the next overlay request
        // is the second onAdError.
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, overlay).create();
        main.startInterstitialAd(AdConfig.AdType.overlay);
        // Destroying it clears that state, so the following overlay request is sent, which is the
        // single /ol request.
        shown.destroy();
        main.startInterstitialAd(AdConfig.AdType.overlay);
        // Appwall now follows the sent overlay request and fails the time check, giving
        // onIntegrationError, not a cache error.
        main.startInterstitialAd(AdConfig.AdType.appwall);
        assertTrue(Host.waitFor(() -> Host.events.contains("noAdListener")));
        assertEquals(Arrays.asList("onAdError", "onAdError", "onIntegrationError"), errors());
        assertEquals(1, Host.server.requestsTo("/ol").size());
        assertTrue(Host.server.requestsTo("/appwall").isEmpty());
    }

    /** The listener's error callbacks in order, by kind. */
    static List<String> errors() {
        // Keeps only each error's callback name; for example, "onAdError: x" becomes "onAdError".
        List<String> kinds = new ArrayList<String>();
        // A synchronized list must be locked by hand while it is iterated, since callbacks may add
        // events from other threads.
        synchronized (Host.events) {
            for (String event : Host.events) {
                // The colon in each prefix keeps other events from matching.
                if (event.startsWith("onAdError:") || event.startsWith("onIntegrationError:")) {
                    kinds.add(event.substring(0, event.indexOf(':')));
                }
            }
        }
        return kinds;
    }
}
