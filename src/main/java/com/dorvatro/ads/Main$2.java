/*
 * Builds one ad request for the chosen ad type, sends it, and handles the reply. start looks up an
 * endpoint through Url, collects form parameters and posts them on a new thread through
 * HttpPostTask, which is given this object as its callback. The video type skips all of that and
 * goes straight to XmlParserProvider. onResult sends VAST XML to the XML parser or to
 * Main.parseAdJson. For JSON it checks the status, message and ad type fields, then either caches
 * the body through Main or passes it straight to parseAdJson. Keys and names come from decode,
 * which rebuilds strings from the static byte table.
 */
package com.dorvatro.ads;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class Main$2 implements ResultCallback<String>
{
    /**
     * Owning SDK instance; it receives parsed, cached or rejected responses and owns the video
     * call time.
     */
    final Main main;
    /**
     * Requested type; it picks the endpoint in start and the cache slot used by saveJson in
     * onResult.
     */
    final AdConfig.AdType adType;
    /**
     * Read only by decode; a string is a start value plus a run of consecutive entries used as
     * deltas.
     */
    private static final byte[] encodedStrings = {95, 20, -123, -80, -28, 7, -37, 48, -30, 2, -26, 19, 42, -67, 44, -8, -31, 33, 7,
            -31, -5, 18, 10, -25, -30, 11, 33, -28, -33, -17, 50, -11, -51, -5, 67, -23, -29, -10, 50, -31, -43, 33,
            -41, 46, -13, -37, -8, 39, -5, -17, 45, -25, -32, 34, -63, 46, -13, -20, 42, -29, -5, -8, 37, -49, 31, -47,
            42, -15, -37, -7, -3, -4, 10, -3, -12, 10, -22, 18, 2, -12, -14, -28, 7, -37, 48, -30, 2, -26, 19, 42, -67,
            44, -8, -31, 33, 7, -31, -5, 18, 10, -25, -30, 11, 33, -28, -33, -17, 50, -11, -51, -5, 67, -23, -13, -17,
            27, -10, -13, -9, 34, -23, -13, -17, 27, -10, -13, -8, 19, -17, -22, 4, 23, -9, -30, 45, -5, -21, -31, 30,
            12, -12, -9, 2, -12, 11, -11, -4, 2, -11, -2, -22, 16, -2, -5, -28, 7, -37, 48, -30, 2, -26, 19, 42, -67,
            44, -8, -31, 33, 7, -31, -5, 18, 10, -25, -30, 11, 33, -28, -33, -17, 50, -11, -51, -5, 67, -32, -4, -25,
            50, -22, -53, 17, 42, -20, -34, -13, 50, -23, -5, -9, 27, -25, -26, -17, 63, -25, -28, -10, -7, -28, 7, -37,
            48, -30, 2, -26, 19, 42, -67, 44, -8, -31, 33, 7, -31, -5, 18, 10, -25, -30, 11, 33, -28, -33, -17, 50, -11,
            -51, -5, 67, -23, -50, 36, 15, -12, 7, 8, -19, -6, -17, -20, 34, -11, 19, -67, 58, -21, 6, -26, 32, -26,
            -30, -4, -20, 33, -5, -8, 21, -20, -5, 30, -8, -42, 31, -47, 42, -15, -37, -7, -3, 7, 0, 13, 2, -12, -14,
            -11, 11, -3, -21, 3, -5};
    private static int keySeed = 7;
    
    Main$2(final Main main, final AdConfig.AdType adType) {
        this.main = main;
        this.adType = adType;
    }
    
    public final void start() {
        try {
            // Url must be initialised before any getUrl lookup below, and the next ad call time is
            // recorded before the request is sent.
            Url.init(AdCache.context);
            AdCache.setNextAdCallTime(AdCache.context);
            final String s;
            switch (this.adType) {
                case smartwall: {
                    final byte start = encodedStrings[115];
                    final byte lengthKey = encodedStrings[281];
                    // Smartwall takes its length argument from a table byte OR 0x42. For the
                    // overlay call below, decode(.., 205, 70) gives a 72-byte string whose deltas
                    // start at table offset 209.
                    s = Url.getUrl(Url.UrlKey.smartwall, decode(start, lengthKey, lengthKey | 0x42));
                    break;
                }
                case overlay: {
                    s = Url.getUrl(Url.UrlKey.ol, decode(encodedStrings[115], 205, 70));
                    break;
                }
                case appwall: {
                    s = Url.getUrl(Url.UrlKey.appwall, decode(encodedStrings[115], 150, 54));
                    break;
                }
                case interstitial: {
                    s = Url.getUrl(Url.UrlKey.rmi, decode(encodedStrings[115], 77, encodedStrings[255]));
                    break;
                }
                case video: {
                    // Video keeps its own next-call time and its own request path, so no form
                    // parameters are built and onResult is not reached through HttpPostTask.
                    this.main.setNextVideoAdCall();
                    new XmlParserProvider(AdCache.context, this.main, Main.messageHandler).request();
                    return;
                }
                default: {
                    // An unknown type is reported to the listener and then requested as smartwall,
                    // using the same endpoint arguments as that case.
                    Main.messageHandler.onAdError("Invalid AdType, setting to default: " + AdConfig.AdType.smartwall);
                    final byte start = encodedStrings[115];
                    final byte lengthKey = encodedStrings[281];
                    s = Url.getUrl(Url.UrlKey.smartwall, decode(start, lengthKey, lengthKey | 0x42));
                    break;
                }
            }
            final ArrayList list = new ArrayList();
            // Each pair becomes a form field. The cache field is 1 or 0 depending on
            // AdConfig.isCachingEnabled at request time, and sdk_test is added only in test mode.
            list.add(new BasicNameValuePair(decode(-encodedStrings[4], encodedStrings[34], -encodedStrings[118]), decode(encodedStrings[14], 136, encodedStrings[246])));
            list.add(new BasicNameValuePair("supports", String.valueOf(DeviceInfo.getCapabilities(AdCache.context))));
            list.add(new BasicNameValuePair("placement_type", "fullpage"));
            if (AdConfig.isCachingEnabled()) {
                list.add(new BasicNameValuePair("cache", "1"));
            }
            else {
                list.add(new BasicNameValuePair("cache", "0"));
            }
            if (AdConfig.isTestMode()) {
                list.add(new BasicNameValuePair("sdk_test", "1"));
            }
            // Every non-video type posts on a new thread named SmartWall. HttpPostTask gets this
            // object as its callback, so the reply comes back through onResult.
            new Thread(new HttpPostTask(AdCache.context, this, list, s, 0L, true), "SmartWall").start();
        }
        catch (Exception ex) {
            // A failure while building the request is only logged, and the listener gets no
            // callback for it.
            AdLog.errorWithThrowable("Error while calling " + this.adType, ex);
        }
    }
    
    public final void onResult(final String s) {
        AdLog.info(this.adType + " json: " + s);
        try {
            // A null body is treated as no ad and goes to noAdListener, without any parsing.
            if (s == null) {
                Main.messageHandler.noAdListener();
                return;
            }
            // VAST XML is detected by substring before JSON parsing, because new JSONObject would
            // throw on it. With caching on, XmlParserProvider parses and stores it; otherwise
            // Main.parseAdJson gets it at once.
            if (s.contains("<VAST")) {
                if (AdConfig.isCachingEnabled()) {
                    new XmlParserProvider(AdCache.context, this.main, Main.messageHandler).parse(s, true);
                }
                else {
                    this.main.parseAdJson(s);
                }
                return;
            }
            final JSONObject jsonObject = new JSONObject(s);
            // Missing fields default to status 0 and empty strings, so a body lacking any of the
            // three ends in reportError below.
            final int status = jsonObject.isNull(decode(encodedStrings[50], 145, encodedStrings[130])) ? 0 : jsonObject.getInt(decode(encodedStrings[50], 145, encodedStrings[130]));
            final String message = jsonObject.isNull(decode(encodedStrings[47], 282, -encodedStrings[20])) ? "" : jsonObject.getString(decode(encodedStrings[47], 282, -encodedStrings[20]));
            final String adTypeName = jsonObject.isNull(decode(encodedStrings[115], 277, encodedStrings[130])) ? "" : jsonObject.getString(decode(encodedStrings[115], 277, encodedStrings[130]));
            // All three conditions must hold. For example, status 200 with message "success"
            // passes the case-insensitive message test, but an empty type name still sends it to
            // reportError.
            if (status == 200 && message.equalsIgnoreCase("Success") && !adTypeName.equals("")) {
                // With caching off, the body is shown at once through parseAdJson and nothing is
                // saved.
                if (!AdConfig.isCachingEnabled()) {
                    this.main.parseAdJson(s);
                    return;
                }
                final byte start = encodedStrings[281];
                // One ad type name, compared ignoring case, is refused with a warning and an error
                // callback; it is neither cached nor reported as cached.
                if (adTypeName.equalsIgnoreCase(decode(start, start | 0x114, encodedStrings[281]))) {
                    AdLog.warn("Landing page ad not supported in this version");
                    Main.messageHandler.onAdError("Landing page ad not supported in this version");
                    return;
                }
                // The raw body is stored under the requested type, not under the type name in the
                // reply. Only smartwall also sets Main's smartwall flag.
                this.main.saveJson(this.adType, s);
                Main.messageHandler.onAdCached(this.adType);
                if (this.adType == AdConfig.AdType.smartwall) {
                    this.main.setSmartWallAd(true);
                }
            }
            else {
                Main.messageHandler.reportError(status, message);
            }
        }
        catch (Exception ex) {
            // JSON and listener failures are logged and passed to onAdError with the exception
            // message, which can be null.
            AdLog.errorWithThrowable("Error: ", ex);
            Main.messageHandler.onAdError(ex.getMessage());
        }
    }
    
    // Rebuilds a string from the delta-encoded byte table.
    private static String decode(int value, int index, int length) {
        // Arguments are offset before use: the first byte is value+70, deltas are read from table
        // offset index+4 onward, and the result has length+2 bytes. Each next byte is the previous
        // one plus the delta plus 3, cut to 8 bits. For example, value 0, index 0 and length 1
        // give 3 bytes: 70, then 70+t[4]+3, then that plus t[5]+3, where t is the table.
        value += 70;
        int pos = 0;
        final byte[] encodedStrings = Main$2.encodedStrings;
        length += 2;
        index += 4;
        final byte[] array = new byte[length];
        length--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (encodedStrings == null) {
            previous = value;
            delta = index;
            emit = false;
        }
        else {
            emit = true;
        }
        while (true) {
            if (emit) {
                array[pos] = (byte)value;
                if (pos == length) {
                    // The String(byte[], int) constructor with high byte 0 turns each byte into a
                    // char from 0 to 255, so negative bytes become 0x80-0xFF. intern makes
                    // repeated decodes share one instance.
                    return new String(array, 0).intern();
                }
                previous = value;
                pos++;
                delta = encodedStrings[index];
                emit = false;
                continue;
            }
            index++;
            value = previous + delta + 3;
            emit = true;
        }
    }
}
