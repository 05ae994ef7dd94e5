package com.dorvatro.ads;

import android.view.View;

/**
 * Hides the icon. A null icon view is skipped.
 */
final class VpaidLayout$8 implements Runnable {
    final VpaidLayout owner;

    VpaidLayout$8(VpaidLayout owner) {
        this.owner = owner;
    }

    public final void run() {
        if(owner.iconView != null)
            owner.iconView.setVisibility(View.GONE);
    }
}
