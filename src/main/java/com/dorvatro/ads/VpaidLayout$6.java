package com.dorvatro.ads;

import android.graphics.Bitmap;

/**
 * Loads the icon image and hands the bitmap to the UI via the owner's handler.
 */
final class VpaidLayout$6 implements ResultCallback {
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
        // iconReady is set before the load starts. It is cleared again if no bitmap arrives.
        owner.iconReady = true;
        BitmapLoader bitmaploader = new BitmapLoader(iconUrl, this);
        bitmaploader.execute(new Void[0]);
    }

    public final void onResult(Object obj) {
        Bitmap bitmap = (Bitmap)obj;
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
