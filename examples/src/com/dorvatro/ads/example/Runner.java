/*
 * Drives ExampleActivity under Robolectric as a scripted device and prints what happens. run
 * prepares the device, launches the activity, then reads the commands file. Each command is
 * followed by runDevice, which advances the main looper in 50 ms steps, starts queued activities
 * through start(Intent), scans every window with look, destroys finishing activities, and lets
 * play advance videos. The fields carry state across these steps: activities and controllers track
 * what was started, shown and finished remember what was already reported, and newestAdView and
 * videos feed tap and play.
 */
package com.dorvatro.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dorvatro.ads.AdConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import stubs.AdServer;

/**
 * Plays the device for the example app under Robolectric: it grants the permissions that the
 * manifest asks for, gives the device an Android id, launches ExampleActivity with the settings, makes the SDK calls read from the
 * commands file one per line, and between them lets the device run: the main looper, in step with
 * real time, starting each activity that is asked for, the web engine reporting each loaded page
 * as finished, and the media player playing each video. It prints each activity, dialog and view that
 * appears. Device commands: "wait SECONDS", "tap" (the newest ad view), "close" (the ad's close
 * control), "back".
 */
@RunWith(RobolectricTestRunner.class)
public class Runner {

    /**
     * Activities in the order they were started; destroyed ones stay in the list, and top and the
     * scans skip them by their state.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Keyed by identity, so each activity maps to the controller that built it, which runDevice
     * uses to pause, stop and destroy it.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers =
            new IdentityHashMap<Activity, ActivityController<? extends Activity>>();
    /**
     * Dialogs and views already printed, keyed by identity, so each is reported once however many
     * scans see it.
     */
    private final Map<Object, Object> shown = new IdentityHashMap<Object, Object>();
    /**
     * For each web view, the load last reported as finished; it is compared by reference, so a
     * load is reported once and a new load object is reported again.
     */
    private final Map<WebView, Object> finished = new IdentityHashMap<WebView, Object>();
    /**
     * Every VideoView that look has found, in order; play advances each one on every step.
     */
    private final List<VideoView> videos = new ArrayList<VideoView>();
    /**
     * The last visible SDK view that look found, the target of the tap command; null until one
     * appears.
     */
    private View newestAdView;

    /**
     * Runs the test class without a build tool: each failure's trace is printed, and the exit code
     * is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Runner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The certificate is optional: it is read as US-ASCII text and handed to AdServer.trust
        // only when the property names an existing regular file.
        String cert = System.getProperty("adserver.cert");
        if (cert != null && Files.isRegularFile(Paths.get(cert))) {
            AdServer.trust(new String(Files.readAllBytes(Paths.get(cert)), "US-ASCII"));
        }
        Application app = RuntimeEnvironment.getApplication();
        // The Android id and the manifest's permissions are set before the activity is launched,
        // so the SDK sees them from its first call.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Properties settings = new Properties();
        // Each setting goes in as a string extra, the form ExampleActivity's getString calls read;
        // e.g. test_mode=true becomes the extra "true".
        settings.load(new FileInputStream(System.getProperty("example.settings")));
        Intent launch = new Intent(app, ExampleActivity.class);
        for (String key : settings.stringPropertyNames()) {
            launch.putExtra(key, settings.getProperty(key));
        }
        // start runs the activity up to resumed and records it, so it is the first entry in
        // activities and top's fallback.
        ExampleActivity example = (ExampleActivity) start(Robolectric.buildActivity(ExampleActivity.class, launch));
        System.out.println("activity: " + example.getClass().getSimpleName());
        BufferedReader commands = new BufferedReader(new InputStreamReader(
                new FileInputStream(System.getProperty("example.commands")), "UTF-8"));
        // Lines are trimmed and split on whitespace; a blank line splits to one empty word and is
        // skipped like a line starting with #.
        for (String line; (line = commands.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // Every command is followed by 3000 ms of device running, except wait, which sets that
            // time instead; e.g. wait 1.5 runs 1500 ms.
            long runFor = 3000;
            try {
                switch (words[0]) {
                    case "startInterstitialAd":
                        // The word must be an AdType name exactly, e.g. startInterstitialAd video;
                        // any other name throws IllegalArgumentException, which the catch below
                        // prints.
                        example.main.startInterstitialAd(AdConfig.AdType.valueOf(words[1]));
                        break;
                    case "showCachedAd":
                        example.main.showCachedAd(AdConfig.AdType.valueOf(words[1]));
                        break;
                    case "start360BannerAd":
                        example.main.start360BannerAd(example);
                        break;
                    case "remove360BannerAd":
                        example.main.remove360BannerAd(example);
                        break;
                    case "loadAd":
                        example.inlineBanner.loadAd();
                        break;
                    case "wait":
                        runFor = (long) (Double.parseDouble(words[1]) * 1000);
                        break;
                    case "tap":
                        tap();
                        break;
                    case "close":
                        // The close control is looked up by this fixed id, and only in the top
                        // activity.
                        View close = top().findViewById(439759797);
                        System.out.println(close == null ? "no close control" : "tap: close control");
                        if (close != null) {
                            close.performClick();
                        }
                        break;
                    case "back":
                        top().onBackPressed();
                        break;
                    default:
                        System.out.println("unknown command: " + words[0]);
                }
            } catch (Exception e) {
                // An exception from a command, such as ArrayIndexOutOfBoundsException for a
                // missing argument, is printed by class name only, and the script goes on.
                System.out.println(words[0] + " threw " + e.getClass().getSimpleName());
            }
            // The device runs after every command, including one that threw.
            runDevice(runFor);
        }
    }

    /**
     * Finds the newest activity that is not finishing; when all are finishing, it returns the
     * first one started, the example activity, which run adds before any other.
     */
    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(0);
    }

    /** A finger down and up at the middle of the newest ad view. */
    private void tap() {
        if (newestAdView == null) {
            System.out.println("nothing to tap");
            return;
        }
        System.out.println("tap: " + newestAdView.getClass().getSimpleName());
        // Both events carry the same time, so the tap has no duration; x and y are half the view's
        // size, e.g. 150 and 125 for a 300x250 view.
        long now = android.os.SystemClock.uptimeMillis();
        float x = newestAdView.getWidth() / 2f;
        float y = newestAdView.getHeight() / 2f;
        newestAdView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        newestAdView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // performClick is called as well as the touch events, so both touch handling and click
        // listeners see the tap.
        newestAdView.performClick();
    }

    /** Lets the device run for the time given, in steps of 50 ms of real and device time. */
    private void runDevice(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The loop is bounded by wall-clock time, and each step also sleeps 50 ms, so device and
        // real time move together; 3000 ms gives at most about 60 steps, fewer if steps take long.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs the main looper's tasks that fall due within the next 50 ms of device time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            // Activities asked for during that idling are drained from the application's queue and
            // started here; starting one may queue more, which this loop also takes.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
            }
            for (Activity activity : activities) {
                if (!activity.isDestroyed() && activity.getWindow() != null) {
                    look(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
                }
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!shown.containsKey(dialog)) {
                    shown.put(dialog, dialog);
                    System.out.println("dialog: " + dialog.getClass().getSimpleName());
                }
                if (dialog.isShowing() && dialog.getWindow() != null) {
                    look(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName());
                }
            }
            // Activities that called finish are driven to destroyed here; isDestroyed then stays
            // true, so each is printed once.
            for (Activity activity : activities) {
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    controllers.get(activity).pause().stop().destroy();
                    System.out.println("activity finished: " + activity.getClass().getSimpleName());
                }
            }
            play();
            // The real sleep gives other threads, such as the SDK's request threads, time to run
            // between steps.
            Thread.sleep(50);
        }
    }

    /** The media player's part: a 10 s video is prepared, plays on while started, and completes. */
    private void play() {
        for (VideoView video : videos) {
            ShadowVideoView media = shadowOf(video);
            // A video counts as new while its duration is 0. Once it has a URI and a prepared
            // listener, it gets a 10000 ms duration and onPrepared, which also keeps it out of
            // this branch from then on.
            if (video.getDuration() == 0 && media.getVideoURIString() != null && media.getOnPreparedListener() != null) {
                media.setDuration(10000);
                System.out.println("video prepared: " + media.getVideoURIString());
                media.getOnPreparedListener().onPrepared(new MediaPlayer());
            } else if (video.getDuration() > 0 && video.isPlaying() && video.getCurrentPosition() < video.getDuration()) {
                // Each step advances 50 ms, capped at the duration, so a full video takes 200
                // steps, about 10 s of real time. Reaching the end fires onCompletion once, since
                // the position then equals the duration and this branch no longer holds.
                video.seekTo(Math.min(video.getCurrentPosition() + 50, video.getDuration()));
                if (video.getCurrentPosition() == video.getDuration() && media.getOnCompletionListener() != null) {
                    System.out.println("video completed");
                    media.getOnCompletionListener().onCompletion(null);
                }
            }
        }
    }

    private Activity start(ActivityController<? extends Activity> controller) {
        // setup runs the activity through create, start and resume and makes it visible, so its
        // window exists for look.
        Activity activity = controller.setup().get();
        activities.add(activity);
        controllers.put(activity, controller);
        return activity;
    }

    /** Starts an activity of this app as the device does, and destroys it once it finishes; an intent for another app is only printed. */
    private void start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("intent for another app");
            return;
        }
        try {
            // asSubclass throws ClassCastException for a class that is not an Activity; that and a
            // class that cannot be found are both printed by the catch.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            start(Robolectric.buildActivity(type, intent));
            System.out.println("activity: " + type.getSimpleName());
        } catch (Exception e) {
            System.out.println("starting " + intent.getComponent().getShortClassName() + " failed: "
                    + e.getClass().getSimpleName());
        }
    }

    /** Prints each view that has appeared, and reports the pages that web views load as finished. */
    private void look(View view, String where) {
        // Only the view's own visibility is checked, so a visible child of a hidden parent is
        // still recorded and printed.
        if (!shown.containsKey(view) && view.getVisibility() == View.VISIBLE) {
            shown.put(view, view);
            // The walk is depth-first, so the last SDK view in the last window scanned becomes the
            // tap target.
            if (view.getClass().getName().startsWith("com.dorvatro")) {
                newestAdView = view;
            }
            if (view instanceof VideoView) {
                videos.add((VideoView) view);
            }
            boolean sdkView = view.getClass().getName().startsWith("com.dorvatro");
            // Printed are SDK views, views with this id, and leaf views whose classes are outside
            // com.android; the platform's own containers are left out.
            if (sdkView || view.getId() == 70700 || !(view instanceof ViewGroup) && !view.getClass().getName().startsWith("com.android")) {
                System.out.println("view in " + where + ": " + view.getClass().getSimpleName()
                        + (view.getId() > 0 ? " id=" + view.getId() : "") + " " + view.getWidth() + "x" + view.getHeight());
            }
        }
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            // A URL load takes precedence; otherwise the loadDataWithBaseURL record is used, and
            // onPageFinished then gets about:blank as its URL.
            Object loaded = shadowOf(web).getLastLoadedUrl() != null ? shadowOf(web).getLastLoadedUrl()
                    : shadowOf(web).getLastLoadDataWithBaseURL();
            // Pages are reported only to a web view with a WebViewClient, and only once per load.
            if (loaded != null && finished.get(web) != loaded && shadowOf(web).getWebViewClient() != null) {
                finished.put(web, loaded);
                String url = shadowOf(web).getLastLoadedUrl() != null ? shadowOf(web).getLastLoadedUrl() : "about:blank";
                System.out.println("page loaded in " + web.getClass().getSimpleName());
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        }
        // Children are visited whether or not this view was new, so views added later inside known
        // containers are still found.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                look(group.getChildAt(i), where);
            }
        }
    }
}
