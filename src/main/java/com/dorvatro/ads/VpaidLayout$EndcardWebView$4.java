/*
 * Value callback that ignores the Boolean it receives. It sends a share intent with the stored
 * subject and text, then reports an event named by decodeString from keyBytes. Any exception logs
 * a warning and calls the endcard's onFailure.
 */
package com.dorvatro.ads;

import android.webkit.ValueCallback;

final class VpaidLayout$EndcardWebView$4 implements ValueCallback<Boolean> {
    final String subject;
    final String text;
    final VpaidLayout.EndcardWebView endcard;

    VpaidLayout$EndcardWebView$4(VpaidLayout.EndcardWebView endcard, String subject, String text) {
        this.endcard = endcard;
        this.subject = subject;
        this.text = text;
    }

    public final void onReceiveValue(Boolean obj) {
        try
        {
            IntentLauncher.sendShareIntent(endcard.getContext(), subject, text);
	    // The event is reported only after the share intent succeeds; a throw skips it and runs
	    // onFailure instead.
	    endcard.reportEvent(decodeString());
	}
	catch(Exception exception)
	{
	    AdLog.warnWithThrowable("Exception", exception);
	    endcard.onFailure();
	}
    }

    // Decodes the string held in keyBytes.
    private static final String decodeString() {
        byte abyte0[] = keyBytes;
        int value = 101;
        int pos = 3;
        byte abyte1[] = new byte[10];
        int index = 0;
        int prev = 0;
        byte delta = 0;
        int emit;
        // keyBytes is a non-null static array, so emit starts at 1 and the first byte written is
        // the starting value.
        if(abyte0 == null)
        {
            prev = 9;
            delta = 3;
            emit = 0;
        } else
        {
            emit = 1;
        }
        do
        {
            if(emit != 0)
            {
                abyte1[index] = (byte)value;
                if(index++ == 9)
                    return (new String(abyte1, 0)).intern();
                prev = value;
                pos++;
                delta = abyte0[pos];
                emit = 0;
            } else
            {
                // Each later byte is the previous byte plus the next entry plus 4. Entries 4
                // through 12 are read, and the loop stops after ten bytes.
                value = prev + delta + 4;
                emit = 1;
            }
        } while(true);
    }

    private static final byte keyBytes[] = {
        7, 75, -22, 41, 5, -14, -5, -6, 13, -18, 
        -21, 22, 2
    };
    private static int keySeed;

    static 
    {
        keySeed = 44;
    }
}
