package com.dorvatro.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The SDK's in-app browser: shows the URL it was started with, keeps web links inside it and
 * hands other links to the apps that take them. Pages may add calendar events through the
 * "AdBrowser" bridge: AdBrowser.createCalendarEvent(JSON.stringify(event)).
 */
public class BrowserActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout controls = new LinearLayout(this);
        Button back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        controls.addView(back);
        controls.addView(close);
        layout.addView(controls);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Before API 17 page script can reach any public method of a bridge through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(jsBridge, "AdBrowser");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    IntentLauncher.openUrl(BrowserActivity.this, url);
                } catch (Exception e) {
                    AdLog.warnWithThrowable("No app opens " + url, e);
                }
                return true;
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        webView.loadUrl(getIntent().getDataString());
    }

    Object jsBridge = new Object() {

        @JavascriptInterface
        public void createCalendarEvent(final String json) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        CalendarEvent.addEvent(BrowserActivity.this, json);
                    } catch (Exception e) {
                        // The message may name the calendar intent, so only the kind of failure is logged.
                        AdLog.error("Calendar event not added: " + e.getClass().getSimpleName());
                    }
                }
            });
        }
    };
}
