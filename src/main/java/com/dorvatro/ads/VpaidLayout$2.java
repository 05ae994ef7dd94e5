/*
 * Removes an ImageView with a fixed numeric id from the activity's content frame. It does nothing
 * when the frame or the view is missing, and any exception is logged silently instead of thrown.
 */
package com.dorvatro.ads;

import android.widget.FrameLayout;
import android.widget.ImageView;

final class VpaidLayout$2 implements Runnable {
    final VpaidLayout owner;

    VpaidLayout$2(VpaidLayout owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            FrameLayout framelayout = (FrameLayout) owner.activity.findViewById(android.R.id.content);
            if(framelayout != null) {
                ImageView imageview = (ImageView) framelayout.findViewById(439759797);
                if(imageview != null)
                    framelayout.removeView(imageview);
            }
        }
        catch(Exception exception) {
            AdLog.errorSilent("RemoveClose error", exception);
        }
    }
}
