package com.dorvatro.ads;

/**
 * Hides the icon (8 is View.GONE). A null icon view is skipped.
 */
final class VpaidLayout$8 implements Runnable {
    final VpaidLayout owner;

    VpaidLayout$8(VpaidLayout vpaidlayout) {
        owner = vpaidlayout;
    }

    public final void run() {
        if(owner.iconView != null)
            owner.iconView.setVisibility(8);
    }
}
