package com.dorvatro.ads;

import android.view.View;

/**
 * Hides the endcard and the loading view. Failures are ignored.
 */
final class VpaidLayout$7 implements Runnable {
    final VpaidLayout owner;

    VpaidLayout$7(VpaidLayout owner) {
        this.owner = owner;
    }

    public final void run() {
        try
        {
            owner.endcardLayout.setVisibility(View.GONE);
            owner.loadingView.setVisibility(View.GONE);
	}
	catch(Exception exception) {}
    }
}
