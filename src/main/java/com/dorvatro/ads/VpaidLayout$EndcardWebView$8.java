/*
 * Runnable that stops the endcard web view loading and adds a tracking parameter with value 1 to
 * the owner's shared list. The parameter's name comes from decodeString. It then closes the
 * endcard using the close refresh time, and any exception is swallowed.
 */
package com.dorvatro.ads;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$EndcardWebView$8 implements Runnable {
    final VpaidLayout.EndcardWebView endcard;

    VpaidLayout$EndcardWebView$8(VpaidLayout.EndcardWebView endcard) {
        this.endcard = endcard;
    }

    public final void run() {
        try
        {
            endcard.stopLoading();
            // One table entry feeds all three seeds. Because decodeString returns a new String on
            // each call, intern supplies the pooled instance.
            byte seed = nameBytes[13];
            endcard.owner.trackingParams.add(new BasicNameValuePair(decodeString(seed, seed, seed).intern(), "1"));
            // If stopping, decoding or adding the parameter throws, closeEndcard never runs
            // because the catch is empty.
            endcard.owner.closeEndcard(endcard, endcard.owner.adParams.getCloseRefreshTime());
	}
	catch(Exception exception) {}
    }

    // Decodes the string held in nameBytes.
    private static final String decodeString(int offsetSeed, int valueSeed, int lengthSeed) {
        byte abyte0[] = nameBytes;
        // With seed s, the buffer holds 3s + 12 bytes, the first byte is 101 - 3s, and the first
        // entry read is at index 4 - 2s. last then drops to the final index, so exactly that many
        // bytes are written.
        int last = 3 * lengthSeed;
        last += 12;
        int pos = 3 - 2 * offsetSeed;
        int index = 0;
        int value = 101 - 3 * valueSeed;
        byte abyte1[] = new byte[last];
        last--;
        int prev = 0;
        int delta = 0;
        int emit;
        if(abyte0 == null)
        {
            prev = last;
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
                pos++;
                abyte1[index] = (byte)value;
                if(index++ == last)
                    return new String(abyte1, 0);
                prev = value;
                delta = abyte0[pos];
                emit = 0;
            } else
            {
                // Each later byte is the previous byte minus the current entry plus 4.
                value = prev - delta + 4;
                emit = 1;
            }
        } while(true);
    }

    private static final byte nameBytes[] = {
        54, -111, 109, -18, -5, 14, 5, 6, -13, 18, 
        37, -37, 1, 0, 18
    };
    private static int nameSeed;

    static 
    {
        nameSeed = 49;
    }
}
