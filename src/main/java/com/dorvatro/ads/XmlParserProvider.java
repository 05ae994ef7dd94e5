package com.dorvatro.ads;

import android.content.Context;

/**
 * Requests, parses, caches and shows VAST video ads.
 */
final class XmlParserProvider {

    private static XmlParser parser;

    private final Context context;
    private final Main main;
    private final HandlerAdListener listener;

    XmlParserProvider(Context context, Main main, HandlerAdListener listener) {
        this.context = context;
        this.main = main;
        this.listener = listener;
    }

    void request() {
        // filled by the video work
    }

    void parse(String xml, boolean cache) {
        // filled by the video work
    }

    void showCached(String xml, String mediaUrl) {
        // filled by the video work
    }

    static XmlParser getParser() {
        return parser;
    }
}
