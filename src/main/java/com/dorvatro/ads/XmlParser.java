/*
 * Parses an XML ad response read from a StringReader, doing all the work inside the XmlParser
 * constructor with one namespace-aware XmlPullParser that it passes down to the nested parsers.
 * The constructor checks the root element and then its first child. One child name becomes a
 * VastException carrying that element's code attribute and text, another starts the walk over the
 * ad's children, and any other name throws InvalidVastXML. During the ad walk, simple child texts
 * fill string fields, impressions and extensions become maps, and creative elements go to
 * CompanionAdParser or Creative; Creative in turn uses IconParser and AdParamsParser, and each one
 * moves the shared parser cursor forward before handing back. Element and attribute names, log
 * labels and most fixed map keys come from a class-local decode over a static table, so two names
 * match only when their decode calls produce the same string.
 */
package com.dorvatro.ads;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the values read from one ad document. All reading happens in the constructor, so a
 * constructed instance is complete and its getters only return stored fields. A field whose
 * element never appeared stays null.
 */
final class XmlParser {
    /**
     * Read from a root element attribute before any child is visited; null when that attribute is
     * absent.
     */
    private String version;
    private String adSystem;
    private String adSystemVersion;
    private String adTitle;
    private String description;
    private String survey;
    private String errorUrl;
    private String category;
    private String adId;

    /**
     * Stays null until the first impression element is read, then grows in document order.
     */
    private List<HashMap<String, String>> impressions;

    /**
     * Replaced by a fresh map on every extension element, so only the last one read survives.
     */
    private HashMap<String, String> extension;

    /**
     * Keyed by one of two creative type values for companion parsers, or by LINEAR for a Creative;
     * a later element with the same key replaces the earlier entry.
     */
    private HashMap<String, Object> creatives;
    /**
     * Passed as the namespace to every require and getAttributeValue call, including those in the
     * nested classes; it starts as null.
     */
    private static String namespace = null;

    /**
     * Delta table read by decode below; single entries are also passed as numeric decode
     * arguments, so changing any entry changes both decoded strings and argument values.
     */
    private static final byte[] encodedBytes = new byte[]{65, 95, -48, -36, 30, 6, -8, -3, 18, 36, -67, 85, -10, 12, -7, -6, -42, -25, -11,
            79, -12, 13, -7, -42, -25, -12, -4, 2, 11, 36, -67, 38, 46, 1, -2, 4, -55, -25, 41, 4, 5, 6, -88, 53, 14, 7,
            -44, -25, 36, 19, -16, 14, 3, -10, 11, -13, -68, 79, -12, 13, -7, -42, -25, 36, -16, 39, -4, -14, 9, -76,
            87, -16, 14, 2, -9, 7, 0, -51, -25, -11, 81, 3, -8, -5, 3, -42, -25, 37, 4, 3, -12, 15, 1, -9, 7, 0, -77,
            42, 28, -41, -25, -20, 19, 2, -25, -25, 19, -2, 1, -12, 10, -10, 23, -16, 14, 2, -9, 7, 0, 38, 9, -20, 12,
            -2, -4, -67, 87, -20, 19, 2, -83, 57, -10, 32, 37, 4, 3, -12, 15, 1, -9, 7, 0, 13, 0, 7, -14, 10, 7, -17, 0,
            18, -11, 86, -2, -8, -46, -25, 13, 1, -3, -53, -10, 1, 74, -10, 0, 5, 6, -8, 1, -61, 66, 4, -10, -55, 72,
            -68, -1, 54, 12, -11, -51, 56, 0, -3, 20, 2, -2, -12, 15, -68, 59, 13, -6, 0, -72, 78, 3, -2, -11, 3, 15, 1,
            -69, 66, -12, 13, -7, 15, -2, -14, 3, 3, 15, 35, -2, 5, -16, 21, -88, 54, -2, -8, -14, -25, -11, 68, 19, -2,
            -55, -25, 35, -8, -5, 7, 6, -6, 34, 15, -15, -66, 27, 38, 6, -9, -4, 2, -68, 66, 4, -67, 85, -18, 7, 10, -9,
            0, -1, 18, -13, 12, 19, 2, -83, 87, -16, 14, 2, -9, 7, 0, -51, -25, 36, -26, -4, 2, -18, 20, 2, -1, -20, 19,
            2, 3, -10, 2, 8, -49, -25, 48, -12, -3, 20, -10, 14, -16, 3, -10, 2, 8, 4, 6, -4, -41, -25, 36, 19, -16, 14,
            3, -10, 11, -13, 14, -4, 36, 38, 46, 1, -2, 4, -55, -25, 34, -18, 20, 2, -1, -56, -25, 35, -2, 5, -16, 21,
            34, 15, -15, 16, -8, 8, 5, -10, 7, 0, 36, -16, 39, -5, 2, -14, 9, 36, -15, 22, 12, -7, -6, 46, 1, -2, 4, 18,
            18, 2, -9, 6, -6, -70, 87, -20, 19, 2, -83, 57, 22, 0, -45, 1, 1, 1, 1, 1, 1, -15, 1};
    /**
     * Also passed to decode, directly or combined with arithmetic and bit operations.
     */
    private static int keyOffset = 232;
    /** The keys of the Linear creative in getCreatives() and of an impression's URL, from the calls that store them. */
    static final String LINEAR = decode(encodedBytes[43], encodedBytes[76], encodedBytes[76] | 0x153);
    /**
     * Static fields initialize top to bottom, so LINEAR and IMPRESSION must stay below
     * encodedBytes and keyOffset; placed above them, decode would run before the table and offset
     * are set.
     */
    static final String IMPRESSION = decode(encodedBytes[291], -encodedBytes[379], keyOffset - 2);

    /**
     * On a normal return every field holds what the ad element supplied. A failure response throws
     * VastException and an unexpected first child throws InvalidVastXML; reader and XML problems
     * surface as XmlPullParserException or IOException, and a JSONException from ad parameters
     * passes up through Creative.
     */
    public XmlParser(StringReader reader) throws VastException, InvalidVastXML, XmlPullParserException, Exception, Throwable {
        AdLog.info(decode(encodedBytes[238] - 1, encodedBytes[31], encodedBytes[76]));

        // Created before any parsing, so getCreatives never returns null on a constructed
        // instance, even when no creative element appears.
        creatives = new HashMap<String, Object>();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Set on the factory before newPullParser so the parser it creates resolves namespaces.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // Features are set before setInput; the feature named by the decoded string is turned off.
        parser.setFeature(decode(encodedBytes[76], encodedBytes[44], encodedBytes[44] | 0xC0), false);
        parser.setInput(reader);

        // Moves onto the root start tag, skipping leading whitespace; nextTag throws if any other
        // content comes first.
        parser.nextTag();

        // Throws XmlPullParserException unless the root has the expected decoded name; with a null
        // namespace only the name is compared.
        parser.require(XmlPullParser.START_TAG, namespace, decode(encodedBytes[179], encodedBytes[133], encodedBytes[80] + 1));
        // The same decoded attribute name is used later for the ad system's version attribute.
        version = parser.getAttributeValue(namespace, decode(-encodedBytes[77], encodedBytes[76], encodedBytes[76] | 0xFB));
        AdLog.info(decode(-encodedBytes[46], encodedBytes[133], encodedBytes[133] | 0x47) + version);

        // Steps onto the root's first child element, whose name alone decides the outcome below.
        parser.nextTag();

        String nodeName = parser.getName();
        // The same decode arguments name the element read into errorUrl inside the ad walk, so
        // this name signals a failure response only when it is the root's first child.
        if (nodeName.equals(decode(encodedBytes[43], -encodedBytes[289], encodedBytes[35]))) {

            // The code attribute may be missing; VastException then keeps an error code of 0.
            String code = parser.getAttributeValue(namespace, decode(encodedBytes[43] - 1, encodedBytes[52], encodedBytes[70]));
            // readText throws XmlPullParserException if this element holds a child element, so
            // that error comes out instead of VastException.
            String message = readText(parser);
            logInfo(decode(50, encodedBytes[215], encodedBytes[65]) + code + decode(50, encodedBytes[153], encodedBytes[32]) + message);
            // Thrown after logging, so a failure response never yields an XmlParser instance.
            throw new VastException(message, code);
        } else if (nodeName.equals(decode(encodedBytes[183], encodedBytes[43], encodedBytes[291] - 1))) {
            logInfo(decode(-encodedBytes[379], -encodedBytes[379], 121));
            // This attribute uses the same decoded name as each impression's type attribute;
            // Creative.getId later returns the value through the enclosing instance.
            this.adId = parser.getAttributeValue(namespace, decode(encodedBytes[183], encodedBytes[21], encodedBytes[291]));

            // The loop ends at this element's own end tag. The end tags of children that no branch
            // consumes lie deeper and are passed over.
            int depth = parser.getDepth();
            while (true) {
                // Returning here ends construction, so nothing after the ad element's end tag is
                // ever read.
                if (parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    return;
                }
                // Text, whitespace and end tags of deeper elements fall through to the next event.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String tagName = parser.getName();

                // An empty element such as <x/> still reports a separate end event; nextTag steps
                // onto it, and the element is only logged, so an empty child leaves its field
                // null.
                if (parser.isEmptyElementTag()) {
                    logInfo(decode(encodedBytes[291] - 1, -encodedBytes[289], 326) + tagName);
                    parser.nextTag();
                    continue;
                }
                // A second element of this name overwrites errorUrl, as happens for every
                // single-valued field in this loop.
                if (tagName.equals(decode(encodedBytes[43], -encodedBytes[289], encodedBytes[35]))) {
                    errorUrl = readText(parser);
                    logInfo(decode(encodedBytes[291], encodedBytes[43], 335) + errorUrl);
                } else if (tagName.equals(decode(50, encodedBytes[43], -encodedBytes[149]))) {
                    // Read before readText, because readText moves the parser off the start tag
                    // where attributes can be looked up.
                    adSystemVersion = parser.getAttributeValue(namespace, decode(-encodedBytes[77], encodedBytes[76], encodedBytes[76] | 0xFB));
                    adSystem = readText(parser);
                    logInfo(decode(encodedBytes[38], encodedBytes[43], 301) + adSystemVersion + decode(50, encodedBytes[164], encodedBytes[164] | 0x110) + adSystem);
                } else if (tagName.equals(decode(-encodedBytes[77], encodedBytes[43], encodedBytes[110]))) {
                    adTitle = readText(parser);
                    logInfo(decode(encodedBytes[291], encodedBytes[43], 355) + adTitle);
                } else if (tagName.equals(decode(encodedBytes[291] - 1, encodedBytes[291] - 1 + 3, encodedBytes[242]))) {
                    description = readText(parser);
                    logInfo(decode(encodedBytes[43] - 1, encodedBytes[43] - 1 - 2, (encodedBytes[43] - 1 - 2) | 0x4C) + description);
                } else if (tagName.equals(decode(encodedBytes[291], encodedBytes[43], encodedBytes[131]))) {
                    survey = readText(parser);
                    logInfo(decode(encodedBytes[97], encodedBytes[43], 316) + survey);
                } else if (tagName.equals(decode(encodedBytes[43] - 1, encodedBytes[215], encodedBytes[133]))) {
                    category = readText(parser);
                    logInfo(decode(encodedBytes[32], encodedBytes[215], 149) + category);
                } else if (tagName.equals(decode(-encodedBytes[77], encodedBytes[31], 132))) {
                    // Replacing the map here, rather than adding to it, is what drops earlier
                    // extensions.
                    extension = new HashMap<String, String>();
                    String type = parser.getAttributeValue(namespace, decode(encodedBytes[43], encodedBytes[68], encodedBytes[172]));
                    String dual = parser.getAttributeValue(namespace, decode(50, encodedBytes[49], 258));
                    String content = readText(parser);
                    // Both attributes are stored under their own attribute names and the text
                    // under the element name; HashMap accepts the null values left by absent
                    // attributes.
                    extension.put(decode(encodedBytes[43], encodedBytes[68], encodedBytes[172]), type);
                    extension.put(decode(50, encodedBytes[49], 258), dual);
                    extension.put(decode(-encodedBytes[77], encodedBytes[31], 132), content);
                    logInfo(decode(-encodedBytes[77], encodedBytes[68], encodedBytes[19]) + type + decode(-encodedBytes[77], encodedBytes[164], 138) + dual + decode(-encodedBytes[289], encodedBytes[164], 285) + content);
                } else if (tagName.equals(decode(encodedBytes[291], -encodedBytes[379], keyOffset - 2))) {
                    // Created lazily, so getImpressions returns null when no impression element
                    // exists.
                    if (impressions == null) impressions = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> impression = new HashMap<String, String>();
                    String type = parser.getAttributeValue(namespace, decode(encodedBytes[183], encodedBytes[21], encodedBytes[291]));
                    String content = readText(parser);
                    // Keys are the type attribute name and the element name; the latter equals
                    // IMPRESSION, which callers use to fetch the URL text.
                    impression.put(decode(encodedBytes[183], encodedBytes[21], encodedBytes[291]), type);
                    impression.put(decode(encodedBytes[291], -encodedBytes[379], keyOffset - 2), content);
                    // Each impression gets its own map, so repeated URLs are all kept, in document
                    // order.
                    impressions.add(impression);
                    logInfo(decode(encodedBytes[97] + 1, -encodedBytes[379], 277) + type + decode(-encodedBytes[77], encodedBytes[164], 212) + content);
                } else if (tagName.equals(decode(50, -encodedBytes[77], encodedBytes[164] - 1))) {
                    // This attribute chooses how the creative is parsed; when it is absent, type
                    // is null and the final branch runs.
                    String type = parser.getAttributeValue(namespace, decode(encodedBytes[179], encodedBytes[43], 90));
                    logInfo(decode(encodedBytes[43] - 1, encodedBytes[219], 62) + type);
                    if (creatives == null) creatives = new HashMap<String, Object>();
                    // The type value itself becomes the map key; CompanionAdParser starts from
                    // this start tag and steps to the child on its own.
                    if (type != null && type.equals(decode(-encodedBytes[77], -encodedBytes[149], 109))) {
                        creatives.put(decode(-encodedBytes[77], -encodedBytes[149], 109), new CompanionAdParser(parser));
                        parser.nextTag();
                    } else if (type != null && type.equals(decode(encodedBytes[291], encodedBytes[49], 221))) {
                        creatives.put(decode(encodedBytes[291], encodedBytes[49], 221), new CompanionAdParser(parser));
                        parser.nextTag();
                    } else {
                        // For any other type, including null, the first child element's name
                        // decides: only the matching name creates a Creative, and any other child
                        // is left to the loop, which continues from inside it.
                        parser.nextTag();
                        String creativeType = parser.getName();
                        if (creativeType != null && creativeType.equals(decode(encodedBytes[43] - 1, encodedBytes[97], 360))) {
                            // Creative starts on this child start tag and checks its name with
                            // require before reading attributes.
                            creatives.put(decode(encodedBytes[43], encodedBytes[76], encodedBytes[76] | 0x153), new Creative(parser));
                            parser.nextTag();
                        }
                    }

                }
            }
        } else {
            // Thrown when the root's first child matches neither expected name; the message is a
            // decoded constant.
            throw new InvalidVastXML(decode(encodedBytes[97], -encodedBytes[379], 245));
        }
    }

    /**
     * Signals a document whose root's first child is neither the failure element nor the ad
     * element; as an IOException subtype it is caught by any handler for IOException.
     */
    public static class InvalidVastXML extends IOException {
        public InvalidVastXML(String message) {
            super(message);
        }
    }

    /**
     * Carries the failure response's text as the message and its code attribute as a number.
     */
    public static class VastException extends IOException {
        private int errorCode;

        /**
         * A null, empty, non-numeric or out-of-range code is swallowed and leaves errorCode at 0;
         * for example "303" gives 303 and "abc" gives 0.
         */
        public VastException(String message, String code) {
            super(message);
            try {
                errorCode = Integer.parseInt(code);
            } catch (NumberFormatException ex) {
            }
        }

        /**
         * Returns 0 both for an explicit code of 0 and for a code that was absent or could not be
         * parsed.
         */
        public int getCode() {
            return errorCode;
        }
    }

    /**
     * Prefixes a fixed decoded label, so messages passed through here share one tag in AdLog.
     */
    private static void logInfo(CharSequence text) {
        AdLog.info(decode(encodedBytes[43] - 1, encodedBytes[133], 263) + text);
    }

    /**
     * Returns the element's text and leaves the parser on that element's end tag, so the caller's
     * next() resumes after the element. The lock on the parser object serializes callers that
     * share one parser across threads.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        synchronized (parser) {
            // Must be called with the parser on a start tag; returns an empty string when the
            // element has no text, and throws XmlPullParserException if a child element comes
            // first.
            String value = parser.nextText();
            // If the parser did not end on an end tag, nextTag moves it on to the next tag before
            // the text is returned.
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
            return value;
        }
    }

    /**
     * Maps null, blank, non-numeric and out-of-range input to 0, so "640" gives 640 while "64.5",
     * null and "99999999999" all give 0. Callers therefore cannot tell a missing attribute from an
     * explicit 0.
     */
    private static int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {

        } catch (Exception ex) {

        }
        return 0;
    }

    /**
     * Reads a JSON object of player and behaviour settings taken from a Creative's ad parameters
     * element. Every key falls back to a fixed default when it is missing or null, the constructor
     * sets every field, and the getters return the stored values unchanged.
     */
    public static class AdParamsParser {
        private String adType;
        private String adParams;
        private boolean sdkRedirect;
        private String videoPlayerBg;
        private String cicon;
        private long delay;
        private int refreshTime;
        private int closeRefreshTime;
        private int clickRefreshTime;
        private int doubleClick;
        private long closeDelay;
        private boolean addClose;
        private int contentBar;
        private String trackUrl;
        private int tagTypeEndcard;
        private int tagTypeContentbar;
        /**
         * The constructor assigns these three fields on every path, reusing the same numbers as
         * its defaults.
         */
        private int playerHeight = 180;
        private int contentBarHeight = 50;
        private int enableIframe = 0;

        /**
         * Table read only by this class's decode; entries are also passed to it as numeric
         * arguments.
         */
        private static final byte[] encodedBytes = new byte[]{67, -71, -12, -105, 0, -17, -10, 1, -29, 11, -24, -2, -21, 10, -22, -10, -4, 0,
                -22, -11, 8, 0, -17, 0, -22, -8, 1, -16, -37, 20, 3, -26, 3, -17, 0, -10, 0, -8, -9, -22, -8, 3, -22, 5,
                -20, 3, -20, -5, -17, 1, -8, -28, -3, -43, 32, -19, -10, -11, 8, -23, -11, -26, -7, -1, -21, 13, -12,
                -15, 1, -8, -28, -3, -45, 35, -10, -3, -24, 0, -3, -27, -10, 8, 50, 6, -10, -5, -65, -22, -14, -8, 1,
                -54, 28, 66, -5, -15, -4, -66, -6, -9, -42, 32, -6, -5, -23, -6, 3, -24, 8, -26, 3, -3, 61, -1, -66,
                -13, -20, 15, -29, 4, -51, 20, -5, -11, -8, 3, 3, -10, -3, -24, 0, -3, -59, 22, 8, -51, 20, -5, -11, -8,
                3, -3, -15, 3, -10, 50, 3, -6, -62, 6, -7, -6, 7, -4, -18, -20, 56, 4, -66, 3, -10, -3, -24, 0, -3, -59,
                22, 8};
        private static int keyOffset = 70;

        /**
         * Throws JSONException when the text, after the optional rewriting, is not a JSON object,
         * or when a present value has a type its getter cannot read.
         */
        public AdParamsParser(String params, boolean isEncoded) throws JSONException {
            // When the element is flagged as encoded, five regex replacements run in order, each
            // on the previous result. replaceAll treats the patterns as regular expressions and
            // gives $ and backslash a special meaning in the replacements, so reordering or
            // editing the pairs changes the text that reaches the JSON parser.
            if (isEncoded) params = params.replaceAll(decode(80, encodedBytes[119], -encodedBytes[88]), decode(80, encodedBytes[4], encodedBytes[4] | 0x7D)).replaceAll(decode(80, encodedBytes[43], encodedBytes[43] | 0x48), decode(keyOffset | 9, encodedBytes[4], encodedBytes[4] | 0x7D)).replaceAll(decode(80, encodedBytes[43], encodedBytes[93]), decode(84, encodedBytes[4], encodedBytes[4] | 0x88)).replaceAll(decode(80, encodedBytes[30], encodedBytes[30] | 0x2C), decode(58, encodedBytes[4], encodedBytes[4] | 0x78)).replaceAll(decode(80, encodedBytes[30], encodedBytes[30]), decode(encodedBytes[156], encodedBytes[4], encodedBytes[4] | 0x78));
            // An empty or non-object string throws JSONException here, which stops the Creative
            // and the whole XmlParser constructor.
            JSONObject jsonObject = new JSONObject(params);
            // isNull is true both for an absent key and for an explicit JSON null, so both cases
            // take the default; every key below follows this pattern.
            adType = jsonObject.isNull(decode(-encodedBytes[12], encodedBytes[43], encodedBytes[20])) ? null : jsonObject.getString(decode(-encodedBytes[12], encodedBytes[43], encodedBytes[20]));
            // All three refresh times default to 45; getInt throws JSONException for a value it
            // cannot read as a number.
            refreshTime = jsonObject.isNull(decode(encodedBytes[119], encodedBytes[13], 120)) ? 45 : jsonObject.getInt(decode(encodedBytes[119], encodedBytes[13], 120));
            closeRefreshTime = jsonObject.isNull(decode(-encodedBytes[55], -encodedBytes[11], encodedBytes[13])) ? 45 : jsonObject.getInt(decode(-encodedBytes[55], -encodedBytes[11], encodedBytes[13]));
            clickRefreshTime = jsonObject.isNull(decode(-encodedBytes[55], encodedBytes[30], 125)) ? 45 : jsonObject.getInt(decode(-encodedBytes[55], encodedBytes[30], 125));
            // Defaults to true; getBoolean accepts only boolean values and their string forms.
            sdkRedirect = jsonObject.isNull(decode(encodedBytes[65], -encodedBytes[88], 152)) ? true : jsonObject.getBoolean(decode(encodedBytes[65], -encodedBytes[88], 152));
            // Read as a long, with a default of 500.
            delay = jsonObject.isNull(decode(-encodedBytes[55], -encodedBytes[11], -encodedBytes[11] | 0x88)) ? 500L : jsonObject.getLong(decode(-encodedBytes[55], -encodedBytes[11], -encodedBytes[11] | 0x88));
            doubleClick = jsonObject.isNull(decode(-encodedBytes[55], encodedBytes[30], encodedBytes[30] | 0x98)) ? 0 : jsonObject.getInt(decode(-encodedBytes[55], encodedBytes[30], encodedBytes[30] | 0x98));
            // The JSON value counts seconds and is stored in milliseconds: 3 becomes 3000, and an
            // absent key gives 1000. The multiplication by 1000L is done in long arithmetic, so
            // large values do not wrap around as an int would.
            closeDelay = jsonObject.isNull(decode(-encodedBytes[55], -encodedBytes[11], -encodedBytes[11] | 0x78)) ? 1000L : jsonObject.getInt(decode(-encodedBytes[55], -encodedBytes[11], -encodedBytes[11] | 0x78)) * 1000L;
            // Defaults to true, unlike the other flags here, which default to 0.
            addClose = jsonObject.isNull(decode(-encodedBytes[12], encodedBytes[152], encodedBytes[112])) ? true : jsonObject.getBoolean(decode(-encodedBytes[12], encodedBytes[152], encodedBytes[112]));
            contentBar = jsonObject.isNull(decode(-encodedBytes[55], -encodedBytes[38], encodedBytes[4])) ? 0 : jsonObject.getInt(decode(-encodedBytes[55], -encodedBytes[38], encodedBytes[4]));
            adParams = jsonObject.isNull(decode(-encodedBytes[12], encodedBytes[152], -encodedBytes[91])) ? null : jsonObject.getString(decode(-encodedBytes[12], encodedBytes[152], -encodedBytes[91]));
            cicon = jsonObject.isNull(decode(-encodedBytes[55], encodedBytes[119], -encodedBytes[154])) ? null : jsonObject.getString(decode(-encodedBytes[55], encodedBytes[119], -encodedBytes[154]));
            videoPlayerBg = jsonObject.isNull(decode(encodedBytes[4], encodedBytes[83], keyOffset + 2)) ? null : jsonObject.getString(decode(encodedBytes[4], encodedBytes[83], keyOffset + 2));
            tagTypeContentbar = jsonObject.isNull(decode(encodedBytes[65], -encodedBytes[88], 91)) ? 0 : jsonObject.getInt(decode(encodedBytes[65], -encodedBytes[88], 91));
            tagTypeEndcard = jsonObject.isNull(decode(encodedBytes[65], encodedBytes[9], keyOffset | 0x28)) ? 0 : jsonObject.getInt(decode(encodedBytes[65], encodedBytes[9], keyOffset | 0x28));
            playerHeight = jsonObject.isNull(decode(encodedBytes[83], encodedBytes[9], encodedBytes[9] << 2)) ? 180 : jsonObject.getInt(decode(encodedBytes[83], encodedBytes[9], encodedBytes[9] << 2));
            contentBarHeight = jsonObject.isNull(decode(-encodedBytes[55], encodedBytes[117], encodedBytes[54] + 1)) ? 50 : jsonObject.getInt(decode(-encodedBytes[55], encodedBytes[117], encodedBytes[54] + 1));
            enableIframe = jsonObject.isNull(decode(-encodedBytes[5], encodedBytes[9], 136)) ? 0 : jsonObject.getInt(decode(-encodedBytes[5], encodedBytes[9], 136));
            trackUrl = jsonObject.isNull(decode(-encodedBytes[11], encodedBytes[20], 99)) ? null : jsonObject.getString(decode(-encodedBytes[11], encodedBytes[20], 99));
        }

        public String getAdtype() {
            return adType;
        }

        public String getAdparams() {
            return adParams;
        }

        public boolean isSdkRedirect() {
            return sdkRedirect;
        }

        public String getVideoPlayerBG() {
            return videoPlayerBg;
        }

        public String getCicon() {
            return cicon;
        }

        public long getDelay() {
            return delay;
        }

        public int getRefreshTime() {
            return refreshTime;
        }

        public int getCloseRefreshTime() {
            return closeRefreshTime;
        }

        public int getClickRefreshTime() {
            return clickRefreshTime;
        }

        public int getDoubleClick() {
            return doubleClick;
        }

        public long getCloseDelay() {
            return closeDelay;
        }

        public boolean isAddClose() {
            return addClose;
        }

        public int getContentBar() {
            return contentBar;
        }

        public int getTagTypeContentbar() {
            return tagTypeContentbar;
        }

        public int getTagTypeEndcard() {
            return tagTypeEndcard;
        }

        public int getPlayerHeight() {
            return playerHeight;
        }


        public int getContentBarHeight() {
            return contentBarHeight;
        }

        public String getTrackUrl() {
            return trackUrl;
        }

        public int getEnableIframe() {
            return enableIframe;
        }

        // Rebuilds a string from the running deltas stored in the table.
        private static String decode(int startKey, int lastIndex, int indexKey) {
            // Reading starts at position 159 - indexKey and the result has lastIndex + 1
            // characters, so lastIndex must be at least 0; a position outside the table throws
            // ArrayIndexOutOfBoundsException.
            int index = 159 - indexKey;
            int pos = 0;
            // Code of the first character.
            int value = 118 - startKey;
            byte[] encodedChars = encodedBytes;
            byte[] decodedChars = new byte[lastIndex + 1];
            int previous = 0;
            int delta = 0;
            boolean flag;
            if (encodedChars == null) {
                previous = index;
                delta = lastIndex;
                flag = false;
            } else {
                flag = true;
            }
            while (true) {
                if (flag) {
                    decodedChars[pos] = (byte) value;
                    // The post-increment compares the position just written, so the loop stops
                    // right after filling slot lastIndex.
                    if (pos++ == lastIndex) {
                        // With a high byte of 0, each byte becomes a char from 0 to 255; intern
                        // returns the pooled instance, so equal calls yield the identical String.
                        return new String(decodedChars, 0).intern();
                    }
                    previous = value;
                    // The entry is read before index advances, so the first delta is the entry at
                    // the start position itself.
                    delta = encodedChars[index];
                    flag = false;
                    continue;
                }
                // Each following character is the previous one plus its delta plus 9.
                value = previous + delta + 9;
                index++;
                flag = true;
            }
        }
    }

    public final String getAdTitle() {
        return adTitle;
    }

    /**
     * Returns null when no impression element was read.
     */
    public final List<HashMap<String, String>> getImpressions() {
        return impressions;
    }

    public final String getDescription() {
        return description;
    }

    public final String getSurvey() {
        return survey;
    }

    public final String getErrorUrl() {
        return errorUrl;
    }

    /**
     * Returns the stored map itself, so a caller's changes also change this parser's state.
     */
    public final HashMap<String, Object> getCreatives() {
        return creatives;
    }

    // Rebuilds a string from the running deltas stored in the table.
    private static String decode(int lengthKey, int startKey, int indexKey) {
        byte[] encodedChars = encodedBytes;
        // The result has 58 - lengthKey characters; that must be at least 1, because the first
        // character is written before the end test, and a key above 58 makes new byte[] throw.
        int length = 58 - lengthKey;
        // Start position in encodedBytes; the first character does not use it, and the first delta
        // comes from the entry just after it.
        int index = 363 - indexKey;
        int pos = 0;
        // Code of the first character.
        int value = 118 - startKey;
        byte[] decodedChars = new byte[length];
        int last = length - 1;
        int previous = 0;
        int delta = 0;
        boolean flag;
        if (encodedChars == null) {
            previous = index;
            delta = value;
            flag = false;
        } else {
            flag = true;
        }
        while (true) {
            if (flag) {
                decodedChars[pos] = (byte) value;
                if (pos == last) {
                    // Stops once the last slot is filled; the bytes are mapped and interned as in
                    // the decode of AdParamsParser.
                    return new String(decodedChars, 0).intern();
                }
                previous = value;
                index++;
                pos++;
                // index advances before the read, so character n takes its delta from position
                // start + n.
                delta = encodedChars[index];
                flag = false;
                continue;
            }
            // Each following character is the previous one plus its delta minus 1.
            value = previous + delta - 1;
            flag = true;
        }
    }

    /**
     * Reads one icon: size and placement attributes, resource URL texts, and click and view
     * tracking URLs. It is an inner class, created by Creative with the shared parser on the start
     * tag that Creative matched.
     */
    public class IconParser {
        private String program;
        private int height;
        private int width;
        private String xPosition;
        private String yPosition;
        private String duration;
        private String apiFramework;
        private String offset;

        private String iconClickThrough;

        /**
         * Both tracking sets are created on first use, stay null when no matching element appears,
         * and keep a repeated URL only once.
         */
        private Set<String> iconViewTracking;

        private Set<String> iconClickTracking;

        private String creativeType;
        private String staticUrl;
        private String htmlUrl;
        private String iframeUrl;

        private static final byte[] encodedBytes = new byte[]{58, -41, -1, -23, 26, 12, -1, -24, 19, -4, 18, -35, 30, -17, 2, 8, -2, 5, -7,
                -12, 65, 15, -7, -35, 44, -17, 12, -8, 18, -8, 3, -7, -49, 15, -7, -35, 44, -17, 12, -8, 18, -8, 3, -7,
                -12, 72, -3, 4, -2, 1, 12, -58, -26, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 73, -6, 12, -1, -11,
                9, -3, -6, 8, -49, -26, 26, 12, -1, -24, 19, -4, 18, -35, 30, -17, 2, 8, -2, 5, -7, -45, -26, 15, -13,
                -4, 19, -11, 13, -17, -17, 37, -9, -11, -12, 80, 2, -3, -8, 11, -17, 12, -51, -26, 26, 12, -1, -43, 41,
                -3, -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, 47, -13, -4, 19, -11, 13, -17, -69, 84, 5, -9, -11, -43, 44,
                -7, -1, -76, 53, 29, -6, -50, -26, -41, 31, 4, -10, 11, -11, 6, -1, 26, 12, -1, -78, 78, -13, 12, -8,
                -43, -26, 26, 12, -1, -43, 41, -3, -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, -45, -26, -3, 44, -17, 12, -8,
                -19, 19, 14, -4, 6, -3, -15, 2, -3, 4, -2, 1, 12, 12, -7, -1, 6, 19, 14, -4, 6, -3, -15, 2, -14, -5, 16,
                -12, 33, -19, 19, -11, -6, -17, 19, 14, -4, 6, -3, -15, 2, 26, 12, -1, -78, 67, 9, -3, -6, 8, -75, 84,
                -12, 10, -3, 6, -14, 1, -46, -26, 26, 12, -1, -43, 41, -3, -6, 8, -23, 20, 10, -3, 6, -14, 1, 40, 3, 4,
                5, -89, 84, -19, 6, -71, 73, 5, -78, 73, -6, 12, -1, -52, -26, 2, -3, -8, 11, -17, 12, -40, 31, 4, -10,
                11, -11, 6, -1, 26, 12, -1, -43, 41, -3, -6, 8, 8, -6, 12, -1, -20, -26, 87, -14, -5, 16, -12, -46, -26,
                17, 17, 1, -10, 5, -7, -71, 73, -6, 12, -1, -78, 84, -19, 6, -12, 79, -9, 0, 13, -14, 15, -58, -9, 0,
                13, -14, 15, -12, 68, 17, -3, -17, 19, -11, 6, -1, -52, -12, 51, 33, -19, 19, -11, -6, -67, 82, -13, 14,
                -57, -26, -12, 88, -40, 31, 4, -10, 11, -11, 6, -1, -52, -26, 17, -3, -17, 19, -11, 6, -1, 26, 12, -1,
                -78, 67, 9, -3, -6, 8, -49, -26, 26, 12, -1};
        private static int keyOffset = 218;

        /**
         * Any exception thrown here is caught by Creative, which logs it and keeps its earlier
         * iconParser.
         */
        public IconParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            logInfo(decode(encodedBytes[15], encodedBytes[367] - 1, encodedBytes[118]));

            // Steps from the tag Creative matched to its first child, so the attributes below come
            // from that child, and require throws if the child's name differs.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, decode(encodedBytes[262], encodedBytes[339], encodedBytes[339] | 0x30));

            // Uses Integer.parseInt rather than parseIntSafe: a missing or non-numeric width or
            // height throws NumberFormatException and aborts this icon.
            this.width = Integer.parseInt(parser.getAttributeValue(namespace, decode(encodedBytes[8], 185, encodedBytes[14])));
            this.height = Integer.parseInt(parser.getAttributeValue(namespace, decode(encodedBytes[10], 201, encodedBytes[321])));
            // The remaining attributes are kept as strings and are null when absent.
            this.program = parser.getAttributeValue(namespace, decode(encodedBytes[321], 116, encodedBytes[70]));
            this.xPosition = parser.getAttributeValue(namespace, decode(encodedBytes[21], 110, encodedBytes[49]));
            this.yPosition = parser.getAttributeValue(namespace, decode(encodedBytes[21], keyOffset | 32, encodedBytes[339]));
            this.duration = parser.getAttributeValue(namespace, decode(encodedBytes[219], encodedBytes[10], encodedBytes[10] + 3));
            this.apiFramework = parser.getAttributeValue(namespace, decode(encodedBytes[5], 369, -encodedBytes[7]));
            this.offset = parser.getAttributeValue(namespace, decode(encodedBytes[10], encodedBytes[0], encodedBytes[246]));

            logInfo(decode(encodedBytes[109], 93, encodedBytes[130] + 1) + width + decode(encodedBytes[195], 358, encodedBytes[164] - 1) + height + decode(encodedBytes[98], 298, encodedBytes[164] - 1) + program + decode(encodedBytes[109], encodedBytes[12], encodedBytes[164] - 1) + xPosition + decode(encodedBytes[98], encodedBytes[147], encodedBytes[164] - 1) + duration + decode(encodedBytes[70], encodedBytes[70] | 0x176, (encodedBytes[70] | 0x176) & 0xCD) + apiFramework + decode(encodedBytes[21], keyOffset & 0x167, encodedBytes[164] - 1) + offset);

            while (true) {
                // Returns at the first end tag next() reports; children read by readText or passed
                // over as empty elements have their end tags consumed first, so they do not
                // trigger it.
                if (parser.next() == XmlPullParser.END_TAG) {
                    return;
                }
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String nodeName = parser.getName();
                logInfo(decode(encodedBytes[98], 242, 48) + nodeName);

                if (parser.isEmptyElementTag()) {
                    logInfo(decode(encodedBytes[17], 134, -encodedBytes[284]) + nodeName);
                    parser.nextTag();
                    continue;
                }

                // The element's attribute goes to creativeType and its text to staticUrl; a later
                // such element overwrites both.
                if (nodeName.equals(decode(encodedBytes[246], 181, encodedBytes[101] + 1))) {
                    creativeType = parser.getAttributeValue(namespace, decode(encodedBytes[5], 309, 22));
                    staticUrl = readText(parser);
                    logInfo(decode(encodedBytes[246], 272, keyOffset >>> 2) + creativeType + decode(encodedBytes[246], -encodedBytes[117], encodedBytes[164] - 1) + staticUrl);
                } else if (nodeName.equals(decode(encodedBytes[5], 196, -encodedBytes[32]))) {
                    htmlUrl = readText(parser);
                    logInfo(decode(encodedBytes[195], 259, -encodedBytes[32]) + htmlUrl);
                } else if (nodeName.equals(decode(encodedBytes[246], keyOffset - 4, encodedBytes[130] + 1))) {
                    iframeUrl = readText(parser);
                } else if (nodeName.equals(decode(encodedBytes[195], 102, encodedBytes[130] + 1))) {
                    // Loop over the click block's children; it breaks at the first end tag next()
                    // reports, and the outer loop then continues.
                    while (true) {
                        if (parser.next() == XmlPullParser.END_TAG) {
                            break;
                        }
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String trackingTag = parser.getName();
                        logInfo(decode(encodedBytes[5], encodedBytes[109], encodedBytes[130] + 1) + trackingTag);

                        if (parser.isEmptyElementTag()) {
                            logInfo(decode(encodedBytes[339], encodedBytes[339] | 0x15D, -encodedBytes[284]) + trackingTag);
                            // consume the empty element's end tag so it does not end this block
                            parser.nextTag();
                            continue;
                        }

                        // Only the last click-through value is kept, while click-tracking URLs
                        // pile up in a set.
                        if (trackingTag.equals(decode(encodedBytes[15], 149, encodedBytes[130] + 1))) {
                            iconClickThrough = readText(parser);
                            logInfo(decode(encodedBytes[47], 168, encodedBytes[130] + 1) + iconClickThrough);
                        } else if (trackingTag.equals(decode(-encodedBytes[18], 288, encodedBytes[130] + 1))) {
                            String tag = readText(parser);
                            if (iconClickTracking == null) iconClickTracking = new HashSet<String>();
                            iconClickTracking.add(tag);
                            logInfo(decode(encodedBytes[17], 232, encodedBytes[130] + 1) + tag);
                        }

                    }
                } else if (nodeName.equals(decode(encodedBytes[15], encodedBytes[15] | 0x186, encodedBytes[130] + 1))) {
                    // View tracking URLs collect in a set created on first use, so a repeated URL
                    // is stored once and document order is not kept.
                    String tag = readText(parser);
                    if (iconViewTracking == null) iconViewTracking = new HashSet<String>();
                    iconViewTracking.add(tag);
                    logInfo(decode(encodedBytes[60], encodedBytes[60] | 0x140, encodedBytes[130] + 1) + tag);
                }

            }
        }

        public String getStaticUrl() {
            return staticUrl;
        }

        public String getCreativeType() {
            return creativeType;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getIframeUrl() {
            return iframeUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getIconClickThrough() {
            return iconClickThrough;
        }

        public Set<String> getIconViewTracking() {
            return iconViewTracking;
        }

        public Set<String> getIconClickTracking() {
            return iconClickTracking;
        }

        public String getDuration() {
            return duration;
        }

        public String getOffset() {
            return offset;
        }

        public String getxPosition() {
            return xPosition;
        }

        public String getyPosition() {
            return yPosition;
        }

        public String getApiFramework() {
            return apiFramework;
        }

        public String getProgram() {
            return program;
        }

        // Rebuilds a string from the running deltas stored in the table.
        private static String decode(int lengthKey, int indexKey, int startKey) {
            // Start position is 402 - indexKey; the entry there is the first delta, since it is
            // read before index advances.
            int index = 402 - indexKey;
            // Result length; it must be at least 1, because the first character is written before
            // the end test.
            int length = 24 - lengthKey;
            int pos = 0;
            byte[] encodedChars = encodedBytes;
            // Code of the first character; each following one adds its delta with no further
            // offset.
            int value = 121 - startKey;
            byte[] decodedChars = new byte[length];
            int previous = 0;
            int delta = 0;
            boolean flag;
            if (encodedChars == null) {
                previous = value;
                delta = length;
                flag = false;
            } else {
                flag = true;
            }
            while (true) {
                if (flag) {
                    decodedChars[pos++] = (byte) value;
                    if (pos == length) {
                        // After the last write the bytes become a String with a high byte of 0 and
                        // are interned.
                        return new String(decodedChars, 0).intern();
                    }
                    previous = value;
                    delta = encodedChars[index];
                    flag = false;
                    continue;
                }
                value = previous + delta;
                index++;
                flag = true;
            }
        }
    }

    /**
     * Reads one companion: its size, one resource URL per kind, alt text, click-through,
     * click-tracking URLs and the URLs of its event block. The XmlParser loop creates it with the
     * parser on the creative start tag, and the constructor steps into the child on its own.
     */
    public class CompanionAdParser {
        private int width;
        private int height;
        private String staticUrl;
        private String creativeType;
        private String altText;
        private String htmlUrl;
        private String iframeUrl;
        private String companionClickThrough;
        private Set<String> trackingEventSet;
        private Set<String> companionClickTracking;

        private static final byte[] encodedBytes = new byte[]{126, 124, -87, -117, -46, 0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21,
                -22, -12, 1, -8, 12, -3, 44, 24, -39, -7, 8, 3, -3, 67, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0,
                15, -4, -10, 0, -7, 5, 69, -71, -19, 15, -11, -8, 68, -19, 15, -11, -8, 10, -74, 1, -6, 0, -3, -14, 56,
                24, -42, -5, -6, -7, 87, -86, 17, -8, 69, -75, -7, 76, -69, -17, 11, 2, -21, 9, -15, 15, 41, 24, -46, 0,
                -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, -46, 0, -5, 13, -15, 3, -8,
                -1, -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, -46, 0, -5, 13, -15, 3, -8, -1, 76, -54, -32, 15, -4,
                -10, 0, -7, 5, 69, -71, -19, 15, -11, -8, 56, 24, -20, 3, -18, 10, 44, 24, -46, 5, -1, 74, -55, -31, 4,
                48, 24, -31, -14, 15, -14, 6, 67, -87, 1, 4, 48, 24, -32, 15, -4, -10, 0, -7, 5, -46, 0, -5, 13, -15, 3,
                -8, -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, 43, 24, -42, -5, -6, -7, 87, -86, 17, -8,
                69, -75, -7, 76, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15, -4, -10, 0, -7, 5, 43, 24, -32,
                15, -4, -10, 0, -7, 5, 32, -51, 15, -11, -8, -1, 1, -46, 15, -14, 6, 17, -21, -16, 2, -8, 1, 13, -4, 1,
                -6, 0, -3, -14, -45, -10, 30, -19, -21, 2, 56, 24, -14, 5, -1, -8, -21, -16, 2, -8, 1, 13, -4, -46, 0,
                -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22, -12, 1, -8, 12, -3, -45, -10, 30, -19, -21, 2, 12,
                3, -18, 10, 10, -53, -35, 17, -21, 9, 4, 65, -87, 1, 4, 48, 24, 10, -87, 1, 4, 48, 24, -35, 17, -21, 9,
                4, 15, -21, -16, 2, -8, 1, 13, -4, -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, 41, 24, -46, 0, -5, 13,
                -15, 3, -8, -1, 43, -37, -17, 13, -19, -3, 8, -7, 5, 69, -69, -14, 0, -5, 13, -15, 3, -8, -1, 76, -67,
                -5};
        private static int keyOffset = 182;

        public CompanionAdParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            logInfo(decode(encodedBytes[130], encodedBytes[7], encodedBytes[5]));
            // Moves from the creative start tag to its first child, which require checks by name,
            // throwing XmlPullParserException on a mismatch.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, decode(keyOffset & 0x7D, encodedBytes[17], encodedBytes[84]));
            while (true) {
                // Returns at the first end tag that this next() reports; end tags consumed by
                // readText, by the empty-element step or inside the nested loops do not count.
                if (parser.next() == XmlPullParser.END_TAG) {
                    return;
                }
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String nodeName = parser.getName();

                if (parser.isEmptyElementTag()) {
                    logInfo(decode(keyOffset & 0x7B, encodedBytes[61], 311) + nodeName);
                    parser.nextTag();
                    continue;
                }
                // Width and height go through parseIntSafe, so missing or invalid values give 0
                // instead of an exception.
                if (nodeName.equals(decode(keyOffset & 0x7D, encodedBytes[25], 268))) {
                    width = parseIntSafe(parser.getAttributeValue(namespace, decode(encodedBytes[5], encodedBytes[5] | 0x1C, (encodedBytes[5] | 0x1C) | 0x20)));
                    height = parseIntSafe(parser.getAttributeValue(namespace, decode(encodedBytes[44], 27, 110)));

                    logInfo(decode(encodedBytes[252], 26, 224) + width + decode(-encodedBytes[79], encodedBytes[25] - 1, 320) + height);
                    while (true) {
                        // Inner loop over this element's children; it breaks at the first end tag
                        // that this next() reports.
                        if (parser.next() == XmlPullParser.END_TAG) {
                            break;
                        }

                        // Only start tags go further; text and other events are passed over.
                        if (parser.getEventType() == XmlPullParser.START_TAG) {

                        } else {
                            continue;
                        }

                        String tagName = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            logInfo(decode(keyOffset & 0x7B, encodedBytes[61], 311) + tagName);
                            parser.nextTag();
                            continue;
                        }
                        if (tagName.equals(decode(encodedBytes[170] - 1, encodedBytes[17], 97))) {
                            htmlUrl = readText(parser);
                            logInfo(decode(encodedBytes[170] - 1, encodedBytes[170] - 1 >>> 1, 218) + htmlUrl);
                        } else if (tagName.equals(decode(-encodedBytes[4], -encodedBytes[52], -encodedBytes[52] | 0x68))) {
                            iframeUrl = readText(parser);
                            logInfo(decode(-encodedBytes[4], encodedBytes[17], 209) + iframeUrl);
                        } else if (tagName.equals(decode(keyOffset & 0x6D, -encodedBytes[52], -encodedBytes[32]))) {
                            // attributes are only available while the parser is on the start tag
                            creativeType = parser.getAttributeValue(namespace, decode(-encodedBytes[157], encodedBytes[17], 260));
                            // A later static resource replaces both creativeType and staticUrl.
                            staticUrl = readText(parser);
                            logInfo(decode(-encodedBytes[157], -encodedBytes[52], encodedBytes[25]) + creativeType + decode(-encodedBytes[79], -encodedBytes[52], encodedBytes[68]) + staticUrl);
                        } else if (tagName.equals(decode(-encodedBytes[141], 26, encodedBytes[31] - 1))) {
                            altText = readText(parser);
                            logInfo(decode(-encodedBytes[141], encodedBytes[25], 105) + altText);
                        } else if (tagName.equals(decode(keyOffset & 0x7D, encodedBytes[22], -encodedBytes[42]))) {
                            companionClickThrough = readText(parser);
                            logInfo(decode(keyOffset & 0x7D, encodedBytes[61], 377) + companionClickThrough);
                        } else if (tagName.equals(decode(keyOffset & 0x7D, encodedBytes[84], 289))) {
                            // Click-tracking URLs collect in a set created on first use, so
                            // duplicates are stored once and order is not kept.
                            String tag = readText(parser);
                            if (companionClickTracking == null) companionClickTracking = new HashSet<String>();
                            companionClickTracking.add(tag);
                            logInfo(decode(keyOffset & 0x7D, encodedBytes[87], encodedBytes[87] | 0xB6) + tag);
                        } else if (tagName.equals(decode(-encodedBytes[327], -encodedBytes[52], 136))) {
                            logInfo(decode(-encodedBytes[4], encodedBytes[14], encodedBytes[14] | 0x162));
                            // Event block loop; it breaks at the first end tag next() reports and
                            // hands back to the inner loop.
                            while (true) {
                                if (parser.next() == XmlPullParser.END_TAG) {
                                    break;
                                }
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                String trackingTag = parser.getName();

                                if (parser.isEmptyElementTag()) {
                                    logInfo(decode(keyOffset & 0x7B, encodedBytes[5], encodedBytes[5] | 0xA8) + trackingTag);
                                    parser.nextTag();
                                    continue;
                                }

                                // Only the text URL of each tracking child is stored; the event
                                // attribute appears only in the log, so trackingEventSet mixes the
                                // URLs of all events.
                                if (trackingTag.equals(decode(-encodedBytes[327], encodedBytes[25] + 1, 198))) {
                                    if (trackingEventSet == null) trackingEventSet = new HashSet<String>();
                                    String event = parser.getAttributeValue(namespace, decode(-encodedBytes[159], 28, 324));
                                    String tag = readText(parser);
                                    logInfo(decode(keyOffset & 0x7D, encodedBytes[130], 249) + event + decode(-encodedBytes[79], 26, encodedBytes[211]) + tag);
                                    trackingEventSet.add(tag);
                                }
                            }
                        }

                    }
                }
            }
        }

        public String getStaticUrl() {
            return staticUrl;
        }


        public String getCreativeType() {
            return creativeType;
        }


        public String getHtmlUrl() {
            return htmlUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getAltText() {
            return altText;
        }


        public String getCompanionClickThrough() {
            return companionClickThrough;
        }


        /**
         * Returns the set of tracking URLs, not a map; null when none was read.
         */
        public Set<String> getTrackingEventMap() {
            return trackingEventSet;
        }


        public Set<String> getCompanionClickTracking() {
            return companionClickTracking;
        }


        public String getIframeUrl() {
            return iframeUrl;
        }

        // Rebuilds a string from the running deltas stored in the table.
        private static String decode(int startKey, int lengthKey, int indexKey) {
            int pos = 0;
            // Start position is 380 - indexKey; index is incremented before each read, so the
            // first delta is the entry just after it.
            int index = 380 - indexKey;
            byte[] encodedChars = encodedBytes;
            // Code of the first character.
            int value = 119 - startKey;
            // Result length; it must be at least 1.
            int length = 33 - lengthKey;
            byte[] decodedChars = new byte[length];
            int previous = 0;
            int delta = 0;
            boolean flag;
            if (encodedChars == null) {
                previous = index;
                delta = length;
                flag = false;
            } else {
                flag = true;
            }
            while (true) {
                if (flag) {
                    int current = pos;
                    index++;
                    pos++;
                    decodedChars[current] = (byte) value;
                    if (pos == length) {
                        return new String(decodedChars, 0).intern();
                    }
                    previous = value;
                    delta = encodedChars[index];
                    flag = false;
                    continue;
                }
                // Each following character is the previous one minus its delta minus 2.
                value = previous + -delta - 2;
                flag = true;
            }
        }
    }

    /**
     * Reads one creative element: skip offset, duration, tracking events, ad parameters, video
     * clicks, media files and an optional icon. The XmlParser loop creates it with the parser
     * already on the element's start tag and resumes after the constructor returns on that
     * element's own end tag.
     */
    public class Creative {
        private String duration;
        private boolean adLinearSkipable;
        private String skipOffSet;
        /**
         * Maps each event attribute value to the set of its tracking URLs; a null event is a valid
         * HashMap key.
         */
        private HashMap<String, Set<String>> trackingEventMap;
        private String videoClickThrough;
        /**
         * Each entry holds the id attribute and, under CLICK_TRACKING, the URL text.
         */
        private List<HashMap<String, String>> videoClickTracking;
        private List<HashMap<String, String>> videoCustomClickTracking;
        /**
         * Keyed by each media file's type attribute, so of two files with the same type only the
         * later one is kept.
         */
        private HashMap<String, HashMap<String, Object>> mediaFiles;
        private AdParamsParser adParams;
        private IconParser iconParser;
        /**
         * Table for this class's decode; entries are also passed to it as numeric arguments.
         */
        private static final byte[] encodedBytes = new byte[]{101, 52, -122, -11, -29, -5, 9, 4, -17, -12, 11, -1, 2, 12, -77, 4, -5, 44,
                -39, -11, 2, 17, -19, 15, 43, 26, 12, -67, -12, 11, -1, 2, 41, 26, -47, 13, 4, -19, 11, -13, 17, 69,
                -46, -19, -12, 8, 43, 26, -19, 5, -1, -10, 79, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6, 14, -1, 72,
                -85, 3, 6, 50, 26, -17, 17, -9, -6, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 12, -72, 3, -4, 2, -1,
                -12, 58, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -77, 8, 1, -5, 8, 39, 26, -24, 1, -5, 8,
                65, -73, 5, 42, 26, -49, 3, 17, -19, 11, -6, 1, 52, 26, 12, -83, 16, 2, -11, 11, -1, -10, 7, 43, 26, 12,
                -77, 12, -23, 54, -39, -11, 2, 17, -19, 15, 43, 26, -17, -17, -1, 10, -5, 7, 71, -73, 6, -12, 1, 78,
                -70, 5, -8, -3, 7, 1, 42, 26, -35, 20, -17, -17, 17, -12, 8, -15, 15, -13, -1, -40, -3, -4, -5, 89, -84,
                19, -6, 71, -73, -5, 78, -67, -15, 13, 4, -19, 11, -13, 17, 43, 26, 12, -65, -18, 3, 11, 2, -17, 84,
                -82, 17, -19, 11, -6, 53, 26, -1, -7, 3, -13, 17, -13, -7, -19, 5, -1, -10, 79, -35, -50, 2, -1, 5, 2,
                77, -67, -9, 3, 6, -8, 75, -84, 2, 17, -2, -8, 2, -5, 7, 71, -41, 5, 10, 26, 12, -84, -5, 9, 11, 43, 26,
                12, -23, 54, -39, -11, 2, 17, -19, 15, 4, -5, 44, -39, -11, 2, 17, -19, 15, -19, 5, -1, -10, 44, -41, 3,
                6, -8, -8, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -84, 2, 17, -2, -8, 2, -5, 7, 45, 26, -30,
                17, -2, -8, 2, -5, 7, 12, -65, -15, 7, 35, -44, 17, -12, 8, -10, -8, 5, 7, 49, 26, 12, -51, -24, 2, -7,
                80, -79, 9, 0, -13, 14, -15, 58, 26, -35, 20, -17, -17, 17, -12, 8, -15, 15, -13, -1, 57, 26, 12, -87,
                14, 5, -16, 12, 46, 26, -30, 17, -2, -8, 2, -5, 7, 34, -49, 17, -9, -6, 1, 12, -53, 3, 9, 15, 26, -17,
                -17, -1, 10, -5, 7, 71, -35, -47, 13, 4, -19, 11, -13, 17, 69, -68, 3, -19, 19, -5, 9, 11, -30, 17, -2,
                -8, 2, -5, 7, 71, -69, -17, 17, -9, -6, 58, 26, 3, -4, 2, -1, -12, -50, 2, -1, 5, 2, 42, -41, 3, 6, -8,
                14, 5, -16, 12, -24, 1, -5, 8, 27, -35, -3, 7, 11, 1, 39, -41, 11, -12, 11, -1, 1, -41, 3, 6, -8, 23,
                -30, 17, -2, -8, 2, -5, 7, 12, -85, 3, 6, 50, 26, -24, 1, -5, 8, 27, -35, -3, 7, -14, 5, 12, -8, -5, -6,
                19, -8, -5, 45, -50, 3, 11, 2, -17, 34, -15, -19, 11, -6, -26, -12, 1, -5, 16, 2, -11, 11, -1, -10, 7,
                -49, 3, 17, -19, 11, -6, 1, -19, 5, -1, -10, 79, -67, -9, 3, 6, -8, 75, -84, 2, 17, -2, -8, 2, -5, 7,
                71, -41, 5, 10, 26, -35, 17, -24, 2, -7, 15, -1, -10, 7, 43, 26, 12, -88, 11, 1, 39, -41, 11, -12, 11,
                -1, 1, 42, 26, 8, 2, -7, 1, 9, 0, -13, 14, -15, -5, -5, 10, 5, -1, 69, -84, 2, 17, -2, -8, 2, -5, 7, 71,
                -69, -17, 17, -9, -6, 70, -41, 3, 6, -8, 23, -20, -10, 3, -6, 14, -1, 12, -68, -1, -7, 3, -13, 17, -13,
                -7, 63, 26, -7, -11, 2, 17, -19, 15, 12, -66, -7, -11, 2, 17, -19, 15, 43, 26};
        private static int keyOffset = 127;
        /** The keys of a media file's URL and of a click tracking URL, from the calls that store them. */
        static final String MEDIA_URL = decode(448, encodedBytes[474], keyOffset & 0xA1);
        static final String CLICK_TRACKING = decode(465, encodedBytes[102], encodedBytes[474]);

        /**
         * Does not advance before require, so it must be called with the parser on the matched
         * start tag; require throws XmlPullParserException otherwise.
         */
        public Creative(XmlPullParser parser) throws XmlPullParserException, Exception, Throwable {
            logInfo(decode(391, encodedBytes[10], keyOffset & 0xA4));

            parser.require(XmlPullParser.START_TAG, namespace, decode(encodedBytes[11], encodedBytes[25], keyOffset & 0xA0));

            // An absent or empty skip offset marks the creative as not skippable and leaves
            // skipOffSet null.
            String skipOffset = parser.getAttributeValue(namespace, decode(577, keyOffset & 0x16, encodedBytes[104]));
            if (skipOffset != null && !skipOffset.isEmpty()) {
                this.adLinearSkipable = true;
                this.skipOffSet = skipOffset;
                logInfo(decode(553, encodedBytes[178], encodedBytes[178] + 1) + this.adLinearSkipable + decode(337, encodedBytes[21], encodedBytes[350]) + this.skipOffSet);
            } else {
                this.adLinearSkipable = false;
                logInfo(decode(553, encodedBytes[178], encodedBytes[178] + 1) + this.adLinearSkipable);
            }

            // As in the ad element, only this element's own end tag ends the loop.
            int depth = parser.getDepth();
            while (true) {
                if (parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    return;
                }
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tagName = parser.getName();
                logInfo(decode(-encodedBytes[4], encodedBytes[21], encodedBytes[474]) + tagName);

                // Empty children are logged and passed over, so their fields stay unset.
                if (parser.isEmptyElementTag()) {
                    logInfo(decode(183, encodedBytes[6], encodedBytes[6] | 0x10) + tagName);
                    parser.nextTag();
                    continue;
                }

                // IconParser takes over from this start tag; of several icons, the last one that
                // parses without error is kept.
                if (tagName.equals(decode(keyOffset | 0x180, encodedBytes[457], -encodedBytes[4]))) {
                    try {
                        iconParser = new IconParser(parser);
                    } catch (Exception ex) {
                        // On failure iconParser keeps its earlier value, null unless a previous
                        // icon succeeded, and nextTag continues from wherever the icon parser
                        // stopped; the loop then passes over the rest of the icon.
                        AdLog.warn(decode(152, encodedBytes[10], keyOffset & 0xA4) + ex.getMessage());
                    }
                    parser.nextTag();
                } else if (tagName.equals(decode(522, -encodedBytes[115], -encodedBytes[115]))) {
                    // The duration text is stored as read, without parsing.
                    duration = readText(parser);
                    logInfo(decode(keyOffset & 0x1F7, keyOffset & 0x1F7 & 0x1E, -encodedBytes[115]) + duration);
                } else if (tagName.equals(decode(372, -encodedBytes[83], -encodedBytes[96]))) {
                    logInfo(decode(586, encodedBytes[160], keyOffset & 0xBD));
                    // Loop over the tracking block's children; it ends at the first end tag next()
                    // reports.
                    while (true) {
                        if (parser.next() == XmlPullParser.END_TAG) {
                            break;
                        }
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String type = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            logInfo(decode(293, encodedBytes[6], encodedBytes[6] | 0x10) + type);
                            parser.nextTag();
                            continue;
                        }

                        if (type.equals(decode(315, -encodedBytes[115], -encodedBytes[96]))) {
                            if (trackingEventMap == null) {
                                trackingEventMap = new HashMap<String, Set<String>>();
                            }

                            // Read before readText moves off the start tag; a missing event
                            // attribute makes null the map key.
                            String event = parser.getAttributeValue(namespace, decode(-encodedBytes[27], encodedBytes[457], encodedBytes[367]));

                            String value = readText(parser);
                            logInfo(decode(414, encodedBytes[135], -encodedBytes[96]) + event + decode(477, 25, encodedBytes[350]) + value);

                            // URLs for the same event collect in one set, so a repeated URL for
                            // that event is stored once.
                            if (trackingEventMap.containsKey(event)) {
                                Set<String> vastTrackingValues = trackingEventMap.get(event);
                                vastTrackingValues.add(value);
                            } else {
                                Set<String> vastTrackingValues = new HashSet<String>();
                                vastTrackingValues.add(value);
                                trackingEventMap.put(event, vastTrackingValues);
                            }

                        }

                    }
                } else if (tagName.equals(decode(172, encodedBytes[178], encodedBytes[178] + 1))) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case; an
                    // absent or different value means the text is not encoded.
                    boolean isEncoded = Boolean.parseBoolean(parser.getAttributeValue(namespace, decode(456, keyOffset & 0x16, keyOffset & 0x1CC)));
                    String adParamsValue = readText(parser);
                    // A JSONException from the parameter text leaves this constructor and stops
                    // parsing of the whole document.
                    adParams = new AdParamsParser(adParamsValue, isEncoded);
                    logInfo(decode(351, -encodedBytes[83], -encodedBytes[83] + 3) + adParamsValue + decode(564, -encodedBytes[83], encodedBytes[350]) + isEncoded);
                } else if (tagName.equals(decode(283, keyOffset & 0x15, encodedBytes[122]))) {
                    // Loop over the video-click block's children; it ends at the first end tag
                    // next() reports.
                    while (true) {
                        if (parser.next() == XmlPullParser.END_TAG) {
                            break;
                        }
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String type = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            logInfo(decode(183, encodedBytes[6], encodedBytes[6] | 0x10) + type);
                            parser.nextTag();
                            continue;
                        }

                        // A later click-through replaces the earlier one.
                        if (type.equals(decode(607, encodedBytes[178], encodedBytes[474]))) {
                            videoClickThrough = readText(parser);
                            logInfo(decode(encodedBytes[24], encodedBytes[77], encodedBytes[122]) + videoClickThrough);
                        } else if (type.equals(decode(465, encodedBytes[102], encodedBytes[474]))) {
                            // Each click-tracking element becomes its own map of id and URL,
                            // appended in document order; the id is null when the attribute is
                            // absent.
                            HashMap<String, String> vastVideoClickTracking = new HashMap<String, String>();
                            String id = parser.getAttributeValue(namespace, decode(492, -encodedBytes[320], keyOffset & 0xBD));
                            String value = readText(parser);

                            vastVideoClickTracking.put(decode(492, -encodedBytes[320], keyOffset & 0xBD), id);
                            vastVideoClickTracking.put(decode(465, encodedBytes[102], encodedBytes[474]), value);

                            if (videoClickTracking == null) {
                                videoClickTracking = new ArrayList<HashMap<String, String>>();
                            }
                            videoClickTracking.add(vastVideoClickTracking);

                            logInfo(decode(529, encodedBytes[77], encodedBytes[122]) + id + decode(477, 25, encodedBytes[350]) + value);
                        } else if (type.equals(decode(434, keyOffset & 0x15, encodedBytes[474]))) {
                            // Stored as in the branch above but in videoCustomClickTracking, with
                            // this element's own name as the URL key.
                            HashMap<String, String> vastVideoClickTracking = new HashMap<String, String>();
                            String id = parser.getAttributeValue(namespace, decode(492, -encodedBytes[320], keyOffset & 0xBD));
                            String value = readText(parser);

                            vastVideoClickTracking.put(decode(492, -encodedBytes[320], keyOffset & 0xBD), id);
                            vastVideoClickTracking.put(decode(434, keyOffset & 0x15, encodedBytes[474]), value);

                            if (videoCustomClickTracking == null) {
                                videoCustomClickTracking = new ArrayList<HashMap<String, String>>();
                            }
                            videoCustomClickTracking.add(vastVideoClickTracking);

                            logInfo(decode(227, encodedBytes[350], encodedBytes[122]) + id + decode(477, 25, encodedBytes[350]) + value);
                        }

                    }
                } else if (tagName.equals(decode(483, keyOffset & 0x16, keyOffset & 0xA1))) {


                    // Loop over the media-file block's children; it ends at the first end tag
                    // next() reports.
                    while (true) {
                        if (parser.next() == XmlPullParser.END_TAG) {
                            break;
                        }
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String type = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            logInfo(decode(keyOffset & 0x1DB, encodedBytes[13], keyOffset & 0x19) + type);

                            // Consumes the empty element's end tag; no continue is needed because
                            // the remaining branch is an else.
                            parser.nextTag();
                        } else if (type.equals(decode(448, encodedBytes[474], keyOffset & 0xA1))) {

                            // Every attribute lookup comes before readText below.
                            String id = parser.getAttributeValue(namespace, decode(492, -encodedBytes[320], keyOffset & 0xBD));
                            String delivery = parser.getAttributeValue(namespace, decode(220, -encodedBytes[115], -encodedBytes[115] | 0x20));
                            String type1 = parser.getAttributeValue(namespace, decode(411, keyOffset & 0x1C, encodedBytes[66]));
                            // Numeric attributes go through parseIntSafe, so absent or invalid
                            // values become 0; they are stored in the map as boxed Integers.
                            int width = parseIntSafe(parser.getAttributeValue(namespace, decode(629, keyOffset & 0x19, encodedBytes[148])));
                            int height = parseIntSafe(parser.getAttributeValue(namespace, decode(444, encodedBytes[457], encodedBytes[58])));
                            int bitrate = parseIntSafe(parser.getAttributeValue(namespace, decode(429, encodedBytes[25], keyOffset & 0xBC)));
                            // Both flags are true only for "true" in any letter case and false for
                            // anything else, including absence.
                            boolean scalable = Boolean.parseBoolean(parser.getAttributeValue(namespace, decode(515, -encodedBytes[115], encodedBytes[104])));
                            boolean maintainAspectRatio = Boolean.parseBoolean(parser.getAttributeValue(namespace, decode(493, encodedBytes[35], encodedBytes[119])));
                            String apiFramework = parser.getAttributeValue(namespace, decode(encodedBytes[104], encodedBytes[178], encodedBytes[223]));
                            String codec = parser.getAttributeValue(namespace, decode(encodedBytes[7], encodedBytes[457], keyOffset & 0xB7));
                            int vCodeConfig = parseIntSafe(parser.getAttributeValue(namespace, decode(265, keyOffset & 0x16, encodedBytes[119])));
                            int vCodeConfig2 = parseIntSafe(parser.getAttributeValue(namespace, decode(274, keyOffset & 0x16, encodedBytes[119])));
                            String value = readText(parser);

                            logInfo(decode(keyOffset & 0x1EE, keyOffset & 0x16, keyOffset & 0xA1) + id + decode(618, encodedBytes[178], encodedBytes[350]) + delivery + decode(258, -encodedBytes[115], encodedBytes[350]) + type1 + decode(635, keyOffset & 0x15, encodedBytes[350]) + width + decode(364, encodedBytes[474], encodedBytes[350]) + height + decode(-encodedBytes[218], keyOffset & 0x16, encodedBytes[350]) + bitrate + decode(keyOffset + 1, encodedBytes[178], encodedBytes[350]) + scalable + decode(205, encodedBytes[135], encodedBytes[350]) + maintainAspectRatio + decode(322, encodedBytes[135], encodedBytes[350]) + apiFramework + decode(keyOffset & 0x15, encodedBytes[474], encodedBytes[350]) + codec + decode(139, -encodedBytes[83], encodedBytes[350]) + vCodeConfig + decode(encodedBytes[45], -encodedBytes[83], encodedBytes[350]) + vCodeConfig2 + decode(385, keyOffset & 0x19, encodedBytes[350]) + value);

                            // Each attribute is stored under its own attribute name and the URL
                            // text under the element name, which equals MEDIA_URL.
                            HashMap<String, Object> vastMediaFile = new HashMap<String, Object>();
                            vastMediaFile.put(decode(492, -encodedBytes[320], keyOffset & 0xBD), id);
                            vastMediaFile.put(decode(220, -encodedBytes[115], -encodedBytes[115] | 0x20), delivery);
                            vastMediaFile.put(decode(411, keyOffset & 0x1C, encodedBytes[66]), type1);
                            vastMediaFile.put(decode(629, keyOffset & 0x19, encodedBytes[148]), width);
                            vastMediaFile.put(decode(444, encodedBytes[457], encodedBytes[58]), height);
                            vastMediaFile.put(decode(429, encodedBytes[25], keyOffset & 0xBC), bitrate);
                            vastMediaFile.put(decode(515, -encodedBytes[115], encodedBytes[104]), scalable);
                            vastMediaFile.put(decode(493, encodedBytes[35], encodedBytes[119]), maintainAspectRatio);
                            vastMediaFile.put(decode(encodedBytes[104], encodedBytes[178], encodedBytes[223]), apiFramework);
                            vastMediaFile.put(decode(encodedBytes[7], encodedBytes[457], keyOffset & 0xB7), codec);
                            vastMediaFile.put(decode(265, keyOffset & 0x16, encodedBytes[119]), vCodeConfig);
                            vastMediaFile.put(decode(274, keyOffset & 0x16, encodedBytes[119]), vCodeConfig2);
                            vastMediaFile.put(decode(448, encodedBytes[474], keyOffset & 0xA1), value);
                            if (mediaFiles == null) {
                                mediaFiles = new HashMap<String, HashMap<String, Object>>();
                            }
                            // The type attribute is the key, so a missing type maps to null and a
                            // later file of the same type replaces the earlier one.
                            mediaFiles.put(type1, vastMediaFile);

                        }

                    }
                }

            }
        }


        public boolean isAdLinearSkipable() {
            return adLinearSkipable;
        }

        public String getSkipOffSet() {
            return skipOffSet;
        }

        /**
         * Returns the enclosing XmlParser's adId, read from the ad element before any creative is
         * parsed.
         */
        public String getId() {
            return adId;
        }

        /**
         * Null when no icon element appeared or every icon failed to parse.
         */
        public IconParser getIconParser() {
            return iconParser;
        }

        public String getDuration() {
            return duration;
        }

        /**
         * Null when no tracking element was read.
         */
        public HashMap<String, Set<String>> getTrackingEventMap() {
            return trackingEventMap;
        }

        public AdParamsParser getAdParams() {
            return adParams;
        }

        public String getVideoClickThrough() {
            return videoClickThrough;
        }

        public List<HashMap<String, String>> getVideoClickTracking() {
            return videoClickTracking;
        }

        public List<HashMap<String, String>> getVideoCustomClickTracking() {
            return videoCustomClickTracking;
        }

        /**
         * Null when no media file element was read.
         */
        public HashMap<String, HashMap<String, Object>> getMediaFiles() {
            return mediaFiles;
        }

        // Rebuilds a string from the running deltas stored in the table.
        private static String decode(int index, int lengthKey, int value) {
            byte[] encodedChars = encodedBytes;
            // The first delta is the entry at the passed index + 5: index moves by 4 here and by
            // one more before each read.
            index += 4;
            // value + 44 is the code of the first character.
            value += 44;
            int pos = 0;
            // Result length is 32 - lengthKey and must be at least 1.
            int length = 32 - lengthKey;
            byte[] decodedChars = new byte[length];
            int previous = 0;
            int delta = 0;
            boolean flag;
            if (encodedChars == null) {
                previous = value;
                delta = index;
                flag = false;
            } else {
                flag = true;
            }
            while (true) {
                if (flag) {
                    decodedChars[pos++] = (byte) value;
                    index++;
                    if (pos == length) {
                        return new String(decodedChars, 0).intern();
                    }
                    previous = value;
                    delta = encodedChars[index];
                    flag = false;
                    continue;
                }
                // Each following character is the previous one minus its delta.
                value = previous + -delta;
                flag = true;
            }
        }
    }
}
