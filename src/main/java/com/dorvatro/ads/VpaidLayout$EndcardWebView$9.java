package com.dorvatro.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Adds the endcard's close control once its page has loaded, or failed to load.
 */
final class VpaidLayout$EndcardWebView$9 extends WebViewClient {

    final VpaidLayout.EndcardWebView endcard;

    VpaidLayout$EndcardWebView$9(VpaidLayout.EndcardWebView endcard) {
        this.endcard = endcard;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        endcard.owner.handler.post(new VpaidLayout$EndcardWebView$9$1(this));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        endcard.owner.handler.post(new VpaidLayout$EndcardWebView$9$2(this));
    }
}
