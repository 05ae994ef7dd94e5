/*
 * Value callback that ignores its Boolean argument. It opens a stored deep link, then reports an
 * event whose name decodeString derives from tokenBytes.
 */
package com.dorvatro.ads;

import android.webkit.ValueCallback;

final class VpaidLayout$EndcardWebView$5 implements ValueCallback<Boolean> {
    final String link;
    final VpaidLayout.EndcardWebView endcard;

    VpaidLayout$EndcardWebView$5(VpaidLayout.EndcardWebView endcard, String link) {
        this.endcard = endcard;
        this.link = link;
    }

    /**
     * Opens the link, then reports the decoded event. A failure logs a warning and
     * calls onFailure.
     */
    public final void onReceiveValue(Boolean obj) {
        try
        {
	    IntentLauncher.openDeepLink(endcard.getContext(), link);
            endcard.reportEvent(decodeString());
	}
	catch(Exception exception)
	{
	    AdLog.warnWithThrowable("Exception", exception);
	    endcard.onFailure();
	}
    }

    // Decodes the string held in tokenBytes.
    private static final String decodeString() {
        // With seed s taken from tokenBytes[6], the first byte is 101 - 2s, reading starts at
        // index 3s + 4, and the result has 11 - 4s bytes. For s = 0 these are 101, 4 and 11.
        byte seed = tokenBytes[6];
        int value = 101 - 2 * seed;
        byte abyte0[] = tokenBytes;
        int pos = 3 * seed;
        pos += 4;
        int index = 0;
        int length;
        byte abyte1[] = new byte[length = 11 - 4 * seed];
        int prev = 0;
        int delta = 0;
        int emit;
        // tokenBytes was already indexed above, so it is not null here and the loop begins by
        // emitting.
        if(abyte0 == null)
        {
            prev = value;
            delta = pos;
            emit = 0;
        } else
        {
            emit = 1;
        }
        do
        {
            if(emit != 0)
            {
                abyte1[index++] = (byte)value;
                if(index == length)
                    return (new String(abyte1, 0)).intern();
                prev = value;
                delta = abyte0[pos];
                emit = 0;
            } else
            {
                // Each later byte is the previous byte minus the current entry minus 1. pos
                // advances after every read, so entries are taken in order until length bytes are
                // written.
                value = prev - delta - 1;
                pos++;
                emit = 1;
            }
        } while(true);
    }

    private static final byte tokenBytes[] = {
        2, 94, -128, -120, -10, 9, 0, 1, -18, 13, 
        32, -31, -12, -1
    };
    private static int tokenSeed;

    static 
    {
        tokenSeed = 112;
    }
}
