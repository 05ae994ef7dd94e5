package com.dorvatro.ads;

/**
 * Adds the endcard's close control once its page has loaded.
 */
final class VpaidLayout$EndcardWebView$9 {

    final VpaidLayout.EndcardWebView endcard;

    VpaidLayout$EndcardWebView$9(VpaidLayout.EndcardWebView endcard) {
        this.endcard = endcard;
    }
}
