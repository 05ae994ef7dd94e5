/*
 * Applies a downloaded icon bitmap on the handler's thread. It wires the click listener when a
 * click URL is set, sets the image and marks the icon ready. The offset and duration strings then
 * decide whether the icon shows now or waits.
 */
package com.dorvatro.ads;

import android.graphics.Bitmap;
import android.view.View;

final class VpaidLayout$6$1 implements Runnable {
    final Bitmap bitmap;
    final VpaidLayout$6 callback;

    VpaidLayout$6$1(VpaidLayout$6 callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    public final void run() {
        try {
            if(callback.clickUrl != null && !callback.clickUrl.isEmpty())
                callback.owner.iconView.setOnClickListener(new VpaidLayout$6$1$1(this));
            callback.owner.iconView.setImageBitmap(bitmap);
            callback.owner.iconReady = true;
            // Only strings containing a colon are treated as times. With an offset, visibility is
            // left unchanged and the offset is stored in seconds, for example 5000 from parseTime
            // becomes 5. VpaidLayout$9 compares that value against the playback position divided
            // by 1000.
            if(callback.offset != null && callback.offset.contains(":")) {
                callback.owner.iconOffset = VpaidLayout.parseTime(callback.offset) / 1000L;
                if(callback.duration != null && callback.duration.contains(":"))
                    callback.owner.iconDuration = VpaidLayout.parseTime(callback.duration);
            } else
            if(callback.duration != null && callback.duration.contains(":"))
                try {
                    callback.owner.iconView.setVisibility(View.VISIBLE);
                    callback.owner.iconDuration = VpaidLayout.parseTime(callback.duration);
                }
                catch(Exception exception) {
                    AdLog.errorSilent("Exception in icon time delay: duration", exception);
                }
            else
                callback.owner.iconView.setVisibility(View.VISIBLE);
        }
        catch(Exception exception1) {
            AdLog.errorSilent("Exception in icon time delay", exception1);
        }
    }
}
