/*
 * Polls playback once a second until the position reaches the icon offset. It then shows the icon,
 * records and fires its view tracking, and schedules the hide when a duration is set.
 */
package com.dorvatro.ads;

import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$9 implements Runnable {
    final VpaidLayout owner;

    VpaidLayout$9(VpaidLayout owner) {
        this.owner = owner;
    }

    public final void run() {
        try
        {
	    long seconds = owner.videoPlayer.getCurrentPosition() / 1000L;
	    // Both sides are whole seconds. For example, offset 5 at position 3400 ms gives 3 seconds,
	    // so this runnable re-posts itself after 1000 ms and returns.
	    if(owner.iconOffset > seconds) {
		owner.handler.postDelayed(this, 1000L);
		return;
	    }
            
            owner.iconView.setVisibility(View.VISIBLE);
	    owner.trackingParams.add(new BasicNameValuePair("iconView", "1"));
	    Set<String> vasttracking = owner.linear.getIconParser().getIconViewTracking();
            
	    if(vasttracking != null && !vasttracking.isEmpty())
	    {
		String[] urls = vasttracking.toArray(new String[0]);
		AdLog.info("Sending icon view tracking: ");
		VpaidLayout.fireTrackingUrls(owner, urls);
	    }
            
	    if(owner.iconDuration > 0L)
		VpaidLayout.scheduleIconHide(owner, owner.iconDuration);
            
	    // Drops any still-queued copy of this runnable so the view tracking is not fired again by
	    // it.
	    owner.handler.removeCallbacks(this);
	}
	catch(Exception exception)
	{
	    AdLog.errorSilent("applyIconOffset", exception);
	}
    }
}
