/*
 * Runnable whose run only calls addClose on the endcard held by its parent.
 */
package com.dorvatro.ads;

final class VpaidLayout$EndcardWebView$9$2 implements Runnable {
    final VpaidLayout$EndcardWebView$9 parent;

    VpaidLayout$EndcardWebView$9$2(VpaidLayout$EndcardWebView$9 parent) {
        this.parent = parent;
    }

    public final void run() {
        parent.endcard.addClose();
    }
}
