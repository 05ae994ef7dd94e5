/*
 * Click listener for the ad icon. It opens the icon's click URL, fires the icon click tracking
 * URLs when there are any, then stops a paused or completed video and schedules an ad refresh.
 */
package com.dorvatro.ads;

import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$6$1$1 implements View.OnClickListener {
    final VpaidLayout$6$1 iconUpdate;

    VpaidLayout$6$1$1(VpaidLayout$6$1 iconUpdate) {
        this.iconUpdate = iconUpdate;
    }

    public final void onClick(View view) {
        try {
            IntentLauncher.openUrl(iconUpdate.callback.owner.activity, iconUpdate.callback.clickUrl);
            Set<String> vasttracking = iconUpdate.callback.iconParser.getIconClickTracking();
            if(vasttracking != null && !vasttracking.isEmpty()) {
                String[] urls = vasttracking.toArray(new String[0]);
                AdLog.info("Sending icon click tracking: ");
                // The iconClick parameter goes into the owner's shared tracking params only when
                // tracking URLs exist, and just before they are fired.
                iconUpdate.callback.owner.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
                VpaidLayout.fireTrackingUrls(iconUpdate.callback.owner, urls);
            }
        }
        catch(Exception exception) {
            AdLog.error("Icon clicked failed:" + exception.getMessage());
        }
        // This sits outside the try, so playback still stops and the refresh is still scheduled
        // when opening the URL or tracking threw.
        if(iconUpdate.callback.owner.videoPlayer != null && (iconUpdate.callback.owner.isPaused || iconUpdate.callback.owner.isCompleted))
            iconUpdate.callback.owner.videoPlayer.stopPlayback();
        iconUpdate.callback.owner.refreshAfter(iconUpdate.callback.owner.adParams.getClickRefreshTime());
    }
}
