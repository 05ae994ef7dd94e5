package com.dorvatro.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/**
 * The host app and the device in tests: the app's settings and listener, the permissions its
 * manifest asks for, the ad server stand-in that its meta-data points at, and a main looper run
 * until what a test waits for has happened.
 */
final class Host {

    static AdServer server;
    /** The listener's callbacks, as "name" or "name: argument". */
    static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    static final AdListener listener = new AdListener() {
        public void noAdListener() { events.add("noAdListener"); }
        public void onAdShowing() { events.add("onAdShowing"); }
        public void onAdClosed() { events.add("onAdClosed"); }
        public void onAdLoadingListener() { events.add("onAdLoadingListener"); }
        public void onAdLoadedListener() { events.add("onAdLoadedListener"); }
        public void onCloseListener() { events.add("onCloseListener"); }
        public void onAdExpandedListner() { events.add("onAdExpandedListner"); }
        public void onAdClickedListener() { events.add("onAdClickedListener"); }
        public void onAdError(String message) { events.add("onAdError: " + message); }
        public void onIntegrationError(String message) { events.add("onIntegrationError: " + message); }
        public void onAdCached(AdConfig.AdType type) { events.add("onAdCached: " + type); }
    };

    private Host() {
    }

    /**
     * Sets a valid configuration, points the app at the stand-in, gives the device its Android id
     * and grants the manifest's permissions.
     */
    static void configure() throws Exception {
        if (server == null) {
            server = new AdServer(new File(System.getProperty("stubs.dir")), 0);
            AdServer.trust(server.certificatePem());
        }
        // A new process of the app: no ad screen is showing and no validation has run.
        Field active = AdActivity.class.getDeclaredField("activityActive");
        active.setAccessible(true);
        active.set(null, false);
        Main.isValidationInProgress = false;
        Main.isIntegrationIssue = false;
        server.requests.clear();
        events.clear();
        AdConfig.setAppId(1234);
        AdConfig.setApiKey("test-key");
        AdConfig.setAdListener(listener);
        AdConfig.setTestMode(false);
        AdConfig.setCachingEnabled(false);
        AdConfig.setShowErrorDialog(false);
        AdConfig.setPlacementId(0);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(Url.SERVER_URL_KEY, server.url());
        PackageInfo declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);

        shadowOf(app).grantPermissions(declared.requestedPermissions);
    }

    /** The host app's activity, created and resumed. */
    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Configures, then starts the SDK as the app does and waits until its validation has ended. */
    static Main startSdk() throws Exception {
        configure();
        Main main = new Main(activity());
        waitFor(() -> !Main.isValidationInProgress);
        return main;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
