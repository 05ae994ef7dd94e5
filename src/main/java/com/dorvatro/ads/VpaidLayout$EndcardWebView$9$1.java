/*
 * Runnable that calls addClose on its parent's endcard, with no checks or error handling.
 */
package com.dorvatro.ads;

final class VpaidLayout$EndcardWebView$9$1 implements Runnable {
    final VpaidLayout$EndcardWebView$9 parent;

    VpaidLayout$EndcardWebView$9$1(VpaidLayout$EndcardWebView$9 parent) {
        this.parent = parent;
    }

    public final void run() {
        parent.endcard.addClose();
    }
}
