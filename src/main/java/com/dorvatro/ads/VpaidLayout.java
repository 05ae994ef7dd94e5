package com.dorvatro.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The video ad's screen: the video, its loading view, the icon, the endcard and the close control.
 */
final class VpaidLayout extends FrameLayout {

    final Activity activity;
    final Handler handler;
    final XmlParser.Creative parser;
    final XmlParser.AdParamsParser adConfig;
    final ArrayList<BasicNameValuePair> trackingParams = new ArrayList<BasicNameValuePair>();
    ImageView iconView;
    View endcardLayout;
    View loadingView;
    VideoView videoPlayer;
    boolean iconReady;
    long iconOffset;
    long iconDuration;
    boolean isPaused;
    boolean isCompleted;

    VpaidLayout(Activity activity, XmlParser xmlParser, Handler handler, Uri videoUri, Object unused,
                ProgressDialog progressDialog) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        this.parser = null;
        this.adConfig = null;
    }

    void start() {
    }

    void refreshAfter(int seconds) {
    }

    void closeEndcard(EndcardWebView endcard, int refreshTime) {
    }

    static void fireTrackingUrls(VpaidLayout layout, String[] urls) {
    }

    static void scheduleIconHide(VpaidLayout layout, long duration) {
    }

    /** Milliseconds of "HH:MM:SS" or "HH:MM:SS.mmm". */
    static long parseTime(String time) {
        return 0;
    }

    /** The endcard companion's page. */
    final class EndcardWebView extends WebView {

        final VpaidLayout owner = VpaidLayout.this;

        EndcardWebView(Context context) {
            super(context);
        }

        void addClose() {
        }

        void reportEvent(String event) {
        }

        void onFailure() {
        }
    }
}
