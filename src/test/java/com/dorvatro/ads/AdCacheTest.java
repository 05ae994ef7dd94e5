/*
 * Robolectric tests for the ad cache in Main. They cover how saveJson and saveVideoJson entries
 * read back, and when showCachedAd throws instead of showing. They also cover what AdActivity
 * deletes on closing, and that entries and the smartwall flag outlive the Main that wrote them.
 * Most tests start the SDK through Host and check refusals with the local assertThrows helper.
 */
package com.dorvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    /**
     * A minimal VAST document with a single empty ad; tests that need a media URL pair it with one
     * of their own.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"1\"></Ad></VAST>";

    @Test
    public void showCachedAdHandsTheCachedAdOnAsALiveAnswer() throws Exception {
        Main main = Host.startSdk();
        String ad = new String(Files.readAllBytes(new File(System.getProperty("stubs.dir"), "ol.json").toPath()),
                StandardCharsets.UTF_8);
        main.saveJson(AdConfig.AdType.overlay, ad);
        main.showCachedAd(AdConfig.AdType.overlay);
        // Showing is checked only after the main looper has been idled, so posted work has run
        // before the recorded events are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // parseAdJson answers the stand-in's ad as Main$2 answers it live (FullScreenRequestTest).
        assertEquals(Arrays.asList("noAdListener"), Host.events);
        // Showing the cached overlay leaves its entry in place.
        assertEquals(ad, main.getJson(AdConfig.AdType.overlay));
    }

    @Test
    public void anEmptyCacheThrowsAndDeletesTheEntry() throws Exception {
        Main main = Host.startSdk();
        // An empty string does not count as an available ad, and showing it throws and removes the
        // entry, so getJson then answers null.
        main.saveJson(AdConfig.AdType.overlay, "");
        assertFalse(main.isAdAvailable(AdConfig.AdType.overlay));
        assertThrows(main, AdConfig.AdType.overlay);
        assertNull(main.getJson(AdConfig.AdType.overlay));

        // For video, an empty media URL has the same effect, and both halves of the stored pair
        // read back as null.
        main.saveVideoJson(VAST, "");
        assertFalse(main.isAdAvailable(AdConfig.AdType.video));
        assertThrows(main, AdConfig.AdType.video);
        assertEquals(Arrays.asList(null, null), Arrays.asList(main.getVideoAdJson()));
    }

    @Test
    public void aCachedVastSmartwallIsShownFromTheStoredPair() throws Exception {
        Main main = Host.startSdk();
        // A VAST smartwall stored without a video pair throws and loses its entry.
        main.saveJson(AdConfig.AdType.smartwall, VAST);
        assertThrows(main, AdConfig.AdType.smartwall);
        assertNull(main.getJson(AdConfig.AdType.smartwall));

        // With the pair stored it goes on to XmlParserProvider.showCached and keeps the cache.
        main.saveJson(AdConfig.AdType.smartwall, VAST);
        main.saveVideoJson(VAST, "https://localhost/video.mp4");
        main.showCachedAd(AdConfig.AdType.smartwall);
        // A successful show keeps the entry, unlike the failing cases above.
        assertTrue(main.isAdAvailable(AdConfig.AdType.smartwall));
    }

    @Test
    public void theChecksComeBeforeTheCache() throws Exception {
        Host.configure();
        // With app ID zero and validation finished, showCachedAd throws although an entry exists,
        // so the checks run before the cache is read.
        AdConfig.setAppId(0);
        Main main = new Main(Host.activity());
        Host.waitFor(() -> !Main.isValidationInProgress);
        main.saveJson(AdConfig.AdType.overlay, "{}");
        assertThrows(main, AdConfig.AdType.overlay);

        // The entry survives the refused show, and building another Main with a null context does
        // not make showing succeed.
        assertTrue(main.isAdAvailable(AdConfig.AdType.overlay));
        new Main(null);
        assertThrows(main, AdConfig.AdType.overlay);
    }

    @Test
    public void theAdActivityBlocksShowingAndOnClosingDeletesWhatItShowed() throws Exception {
        Main main = Host.startSdk();
        main.saveJson(AdConfig.AdType.overlay, "{}");
        main.saveJson(AdConfig.AdType.smartwall, "{}");
        main.setSmartWallAd(true);
        Intent overlay = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .setAction(Intent.ACTION_VIEW).putExtra(AdActivity.EXTRA_AD_KIND, AdActivity.KIND_OVERLAY);
        // A created overlay activity that has not been destroyed blocks any further showCachedAd.
        Robolectric.buildActivity(AdActivity.class, overlay).create();
        assertThrows(main, AdConfig.AdType.overlay);
        // Each destroy deletes one entry. With the smartwall flag set, the smartwall entry and the
        // flag go first while the overlay entry stays. The next destroy then takes the overlay.
        Robolectric.buildActivity(AdActivity.class, overlay).create().destroy();
        // The smartwall flag names what was shown before the activity's own type does.
        assertFalse(main.isAdAvailable(AdConfig.AdType.smartwall));
        assertFalse(main.isSmartwallAd());
        assertTrue(main.isAdAvailable(AdConfig.AdType.overlay));
        Robolectric.buildActivity(AdActivity.class, overlay).create().destroy();
        assertFalse(main.isAdAvailable(AdConfig.AdType.overlay));
        main.saveVideoJson(VAST, "https://localhost/video.mp4");
        Intent video = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).setAction(AdActivity.ACTION_VIDEO);
        // Destroying a video activity removes the stored video pair.
        Robolectric.buildActivity(AdActivity.class, video).create().destroy();
        assertFalse(main.isAdAvailable(AdConfig.AdType.video));
    }

    @Test
    public void theCacheAndTheNextCallTimesOutliveTheMainThatWroteThem() throws Exception {
        Main first = Host.startSdk();
        first.startInterstitialAd(AdConfig.AdType.overlay);
        assertTrue(Host.waitFor(() -> Host.events.contains("noAdListener")));
        first.saveJson(AdConfig.AdType.appwall, "{}");
        first.saveVideoJson(VAST, "https://localhost/video.mp4");
        first.setSmartWallAd(true);

        Main second = Host.startSdk();
        assertTrue(second.isAdAvailable(AdConfig.AdType.appwall));
        assertTrue(second.isAdAvailable(AdConfig.AdType.video));
        assertTrue(second.isSmartwallAd());
        // The second Main sees the appwall, the video pair and the flag. Its overlay request ends
        // in an integration error and never reaches the server, so the call time recorded under
        // the first Main still applies.
        second.startInterstitialAd(AdConfig.AdType.overlay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onIntegrationError"), FullScreenRequestTest.errors());
        assertTrue(Host.server.requestsTo("/ol").isEmpty());
    }

    /**
     * Passes on any exception, including ones unrelated to the cache; returning without a throw
     * fails the test.
     */
    private static void assertThrows(Main main, AdConfig.AdType type) {
        try {
            main.showCachedAd(type);
            fail("showCachedAd(" + type + ") showed an ad");
        } catch (Exception expected) {
        }
    }
}
