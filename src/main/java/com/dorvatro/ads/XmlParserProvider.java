/*
 * Fetches a VAST document over HTTP on a background thread and parses it into an XmlParser. It
 * then either stores the document with its media URL or launches AdActivity with the video action
 * and that URL as data. The parser being shown sits in a static field so the started activity can
 * reach it through getParser. show writes that field just before starting the activity. Outcomes
 * go to the listener: a null answer means no ad, a missing media URL or any throwable while
 * parsing means an error, and a save means cached.
 */
package com.dorvatro.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * Requests, parses, caches and shows VAST video ads.
 */
final class XmlParserProvider {

    /**
     * Shared by all instances and overwritten by each show call, so it holds the most recently
     * shown ad; it stays null until the first show.
     */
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
        request(new ArrayList<NameValuePair>());
    }

    /** Posts the parameters, with the device's, to the video address and parses the answer. */
    void request(final ArrayList<NameValuePair> params) {
        new ResultCallback<String>() {
            public void start() {
                try {
                    new Thread(new HttpPostTask(context, this, params, Url.getUrl(Url.UrlKey.video, null), 0L, true),
                            "Video").start();
                } catch (Exception e) {
                    AdLog.errorWithThrowable("Error while calling video", e);
                }
            }

            public void onResult(String xml) {
                // A null answer counts as no ad rather than as an error, and a live answer is
                // parsed with cache true so it is stored when caching is on.
                if (xml == null)
                    listener.noAdListener();
                else
                    parse(xml, true);
            }
        }.start();
    }

    /** Caches the document and its media file's URL when caching is on, and otherwise shows it. */
    void parse(String xml, boolean cache) {
        try {
            XmlParser xmlParser = new XmlParser(new StringReader(xml));
            String mediaUrl = getMediaUrl(xmlParser);
            if (mediaUrl == null) {
                listener.onAdError("The video ad has no media file");
            } else if (cache && AdConfig.isCachingEnabled()) {
                main.saveVideoJson(xml, mediaUrl);
                listener.onAdCached(AdConfig.AdType.video);
            } else {
                show(xmlParser, mediaUrl);
            }
        } catch (Throwable e) {
            AdLog.errorSilent("Video ad", e);
            listener.onAdError(e.getMessage());
        }
    }

    void showCached(String xml, String mediaUrl) {
        try {
            show(new XmlParser(new StringReader(xml)), mediaUrl);
        } catch (Throwable e) {
            AdLog.errorSilent("Cached video ad", e);
            listener.onAdError(e.getMessage());
        }
    }

    static XmlParser getParser() {
        return parser;
    }

    private void show(XmlParser xmlParser, String mediaUrl) {
        parser = xmlParser;
        context.startActivity(new Intent(context, AdActivity.class).setAction(AdActivity.ACTION_VIDEO)
                .setData(Uri.parse(mediaUrl)));
    }

    /** The URL of a media file of the Linear creative, or null. */
    private static String getMediaUrl(XmlParser xmlParser) {
        // The creatives are looked up by type, so a document without a Linear creative gives null
        // here and the method returns null.
        XmlParser.Creative linear = (XmlParser.Creative) xmlParser.getCreatives().get(XmlParser.LINEAR);
        if (linear != null && linear.getMediaFiles() != null) {
            // The first media file in the map's iteration order with a non-blank URL wins, and its
            // URL is returned trimmed, so " a.mp4 " becomes "a.mp4".
            for (HashMap<String, Object> mediaFile : linear.getMediaFiles().values()) {
                Object url = mediaFile.get(XmlParser.Creative.MEDIA_URL);
                if (url != null && !url.toString().trim().isEmpty())
                    return url.toString().trim();
            }
        }
        return null;
    }
}
