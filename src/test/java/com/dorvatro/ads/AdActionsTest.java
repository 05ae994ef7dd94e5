/*
 * Robolectric tests for how the SDK opens links and page actions. IntentLauncher sends web URLs to
 * BrowserActivity and other schemes to a plain view intent, falls back to the browser for deep
 * links that no app resolves, and wraps shares in a chooser. Each BrowserActivity is built from
 * the intent a launcher started. Its WebView client and AdBrowser script bridge are then driven
 * directly, to check which links stay in the page and which calendar intents a page can start.
 * Launches from the application context carry the new-task flag, while launches from the activity
 * do not.
 */
package com.dorvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is created, so restoreZone can put back the default after a test
     * changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Runs the activity through creation to resume with the given intent, so its WebView has
     * loaded the intent's data before the test inspects it.
     */
    private BrowserActivity browser(Intent started) {
        return Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
    }

    @Test
    public void webUrlOpensInTheSdkBrowser() {
        IntentLauncher.openUrl(app, "https://ads.example.com/click?id=5");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://ads.example.com/click?id=5", started.getDataString());
        // The application context is not an activity, so an activity launched from it needs the
        // new-task flag.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        BrowserActivity activity = browser(started);
        assertEquals("https://ads.example.com/click?id=5", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void otherSchemesGoToTheAppThatTakesThem() {
        IntentLauncher.openUrl(app, "tel:5551234");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:5551234", started.getDataString());
        // No component means the system picks the receiving app from the action and the data.
        assertNull(started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The browser keeps web links and hands the others on, from itself.
        BrowserActivity activity = browser(new Intent().setData(Uri.parse("https://ads.example.com/")));
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // false lets the WebView load the web link itself, and nothing is started for it.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://ads.example.com/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // true means the browser took the market link and started a view intent from the activity
        // itself, which is why the new-task flag is absent here.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "market://details?id=com.example.game"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.game", started.getDataString());
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void deepLinkFallsBackToTheBrowserWhenNoAppTakesIt() {
        // With checking on, starting an intent that no registered activity resolves fails. The
        // first call therefore has no app for the scheme and must end in the browser. Once an
        // activity with a matching view filter is registered, the same link goes out as a view
        // intent.
        shadowOf(app).checkActivities(true);
        IntentLauncher.openDeepLink(app, "gameapp://level/7");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("gameapp://level/7", started.getDataString());

        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("gameapp");
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
        IntentLauncher.openDeepLink(app, "gameapp://level/7");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("gameapp://level/7", started.getDataString());
    }

    @Test
    public void shareOpensTheChooserWithSubjectAndText() {
        IntentLauncher.sendShareIntent(app, "New level", "Play it: https://ads.example.com/g");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The share intent travels inside the chooser as its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("New level", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play it: https://ads.example.com/g", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Calls the page's bridge as the page's script would, and returns the values of the intent started for result 7. */
    private List<Object> createCalendarEvent(BrowserActivity activity, String json) throws Exception {
        // The bridge's class is never referenced directly; its method is found by name and invoked
        // by reflection with the JSON string.
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("AdBrowser");
        bridge.getClass().getMethod("createCalendarEvent", String.class).invoke(bridge, json);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A null return means the page's call started nothing for result, which the malformed-JSON
        // check depends on.
        if (started == null) {
            return null;
        }
        assertEquals(7, started.requestCode);
        Bundle extras = started.intent.getExtras();
        List<Object> values = new ArrayList<Object>();
        // Only the extra values are collected, not their keys, so callers check contents without
        // depending on the extra names.
        for (String key : extras.keySet()) {
            values.add(extras.get(key));
        }
        return values;
    }

    @Test
    public void pageAddsACalendarEventAndSurvivesABadOne() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        BrowserActivity activity = browser(new Intent().setData(Uri.parse("https://ads.example.com/")));

        // An MRAID 2 calendar event.
        List<Object> values = createCalendarEvent(activity, "{\"description\":\"Launch party\",\"location\":\"Hall 1\","
                + "\"start\":\"2012-12-21T10:30:00-0500\",\"end\":\"2012-12-21T12:00:00-0500\"}");
        assertTrue(values.contains("Launch party"));
        assertTrue(values.contains("Hall 1"));
        // The two expected instants are 5,400,000 ms apart, the 90 minutes between the start and
        // end times, which share the same offset.
        assertTrue(values.contains(1356103800000L));
        assertTrue(values.contains(1356109200000L));

        // Truncated JSON must start no intent, and it must leave the activity running rather than
        // finishing it.
        assertNull(createCalendarEvent(activity, "{\"description\":\"Launch party\",\"start\":"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recurrenceListsAndReminderReachTheEvent() throws Exception {
        BrowserActivity activity = browser(new Intent().setData(Uri.parse("https://ads.example.com/")));
        List<Object> values = createCalendarEvent(activity, "{\"description\":\"Match day\","
                + "\"start\":\"2013-01-05T18:00:00+0000\",\"end\":\"2013-01-05T20:00:00+0000\",\"reminder\":\"-900000\","
                + "\"recurrence\":{\"frequency\":\"monthly\",\"daysInMonth\":[15,16],\"daysInYear\":[100],"
                + "\"weeksInMonth\":[3],\"monthsInYear\":[11]}}");
        // The reminder reaches the intent as the same string, not converted to a number.
        assertTrue(values.contains("-900000"));
        String rule = null;
        for (Object value : values) {
            // The recurrence rule is taken to be the string extra that contains the frequency
            // name.
            if (value instanceof String && ((String) value).contains("monthly")) {
                rule = (String) value;
            }
        }
        for (String number : new String[] {"15", "16", "100", "3", "11"}) {
            assertTrue(number, rule.contains(number));
        }
        // Every listed number appears in the rule and no bracket does, so the arrays are written
        // as bare numbers rather than as JSON arrays.
        assertFalse(rule.contains("["));
    }
}
