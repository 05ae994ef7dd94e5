/*
 * Loads an icon image in the background and hands it to the owner's handler. start sets iconReady
 * and launches a BitmapLoader with this object as callback. onResult posts VpaidLayout$6$1 with a
 * non-null bitmap, or clears iconReady when the load returned null.
 */
package com.dorvatro.ads;

import android.graphics.Bitmap;

final class VpaidLayout$6 implements ResultCallback<Bitmap> {
    final String clickUrl;
    final String duration;
    final String iconUrl;
    final XmlParser.IconParser iconParser;
    final String offset;
    final VpaidLayout owner;

    VpaidLayout$6(VpaidLayout owner, String clickUrl, XmlParser.IconParser iconParser, String offset, String duration, String iconUrl) {
        this.owner = owner;
        this.clickUrl = clickUrl;
        this.iconParser = iconParser;
        this.offset = offset;
        this.duration = duration;
        this.iconUrl = iconUrl;
    }

    public final void start() {
        // iconReady reads true while the download is pending, and a null result resets it.
        owner.iconReady = true;
        new BitmapLoader(iconUrl, this).execute();
    }

    public final void onResult(Bitmap bitmap) {
        try
	{
		if(bitmap != null)
			owner.handler.post(new VpaidLayout$6$1(this, bitmap));
		else
			owner.iconReady = false;
	}
	catch(Exception exception)
	{
		AdLog.errorSilent("FormatIcon issue", exception);
	}
    }
}
