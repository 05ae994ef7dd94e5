package com.dorvatro.ads;

/**
 * Hides the endcard and the loading view (8 is View.GONE). Failures are ignored.
 */
final class VpaidLayout$7 implements Runnable {
    final VpaidLayout owner;

    VpaidLayout$7(VpaidLayout vpaidlayout) {
        owner = vpaidlayout;
    }

    public final void run() {
        try
        {
            owner.endcardLayout.setVisibility(8);
            owner.loadingView.setVisibility(8);
	}
	catch(Exception exception) {}
    }
}
