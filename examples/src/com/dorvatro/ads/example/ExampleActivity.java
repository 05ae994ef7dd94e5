/*
 * Starts the SDK from a host activity. onCreate turns the string extras it was launched with into
 * AdConfig's static settings and listener. It then builds a vertical layout with a title and a
 * medium-rectangle AdView, and only after that creates Main. The fields are package-private so
 * that Runner can reach main and inlineBanner to drive them; the banner fetches nothing until its
 * loadAd is called.
 */
package com.dorvatro.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatro.ads.AdConfig;
import com.dorvatro.ads.AdListener;
import com.dorvatro.ads.AdView;
import com.dorvatro.ads.Main;

/**
 * A host app's activity: it sets AdConfig from the settings it was started with, prints each
 * callback of the SDK, starts the SDK and holds an inline banner in its layout.
 */
public class ExampleActivity extends Activity {

    Main main;
    AdView inlineBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras an empty Bundle is used, so every read below gets its default: app id 0,
        // an empty API key and false for each flag.
        Bundle settings = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // A non-numeric app_id throws NumberFormatException out of onCreate.
        AdConfig.setAppId(Integer.parseInt(settings.getString("app_id", "0")));
        AdConfig.setApiKey(settings.getString("api_key", ""));
        // Boolean.parseBoolean gives true only for "true" in any letter case; a missing key gives
        // null and so false.
        AdConfig.setCachingEnabled(Boolean.parseBoolean(settings.getString("caching")));
        AdConfig.setTestMode(Boolean.parseBoolean(settings.getString("test_mode")));
        AdConfig.setShowErrorDialog(Boolean.parseBoolean(settings.getString("error_dialog")));
        AdConfig.setAdListener(new AdListener() {
            public void noAdListener() { print("noAdListener"); }
            public void onAdShowing() { print("onAdShowing"); }
            public void onAdClosed() { print("onAdClosed"); }
            public void onAdLoadingListener() { print("onAdLoadingListener"); }
            public void onAdLoadedListener() { print("onAdLoadedListener"); }
            public void onCloseListener() { print("onCloseListener"); }
            public void onAdExpandedListner() { print("onAdExpandedListner"); }
            public void onAdClickedListener() { print("onAdClickedListener"); }
            public void onAdError(String message) { print("onAdError"); }
            public void onIntegrationError(String message) { print("onIntegrationError"); }
            public void onAdCached(AdConfig.AdType type) { print("onAdCached: " + type); }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Example host app");
        layout.addView(title);
        inlineBanner = new AdView(this);
        inlineBanner.setBannerType(AdView.BANNER_TYPE_MEDIUM_RECTANGLE);
        layout.addView(inlineBanner);
        setContentView(layout);

        // Main is built last, after every AdConfig setting and the listener are in place.
        main = new Main(this);
    }

    private static void print(String callback) {
        System.out.println("listener: " + callback);
    }
}
