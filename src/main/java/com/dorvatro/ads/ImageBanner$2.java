/*
 * Sends one ad event report: start fetches the URL on a new thread carrying the device's Android
 * ID, and onResult logs the response, then marks that event sent on the banner's ad.
 */
package com.dorvatro.ads;

final class ImageBanner$2 implements ResultCallback<String> {

    final int event;

    final String url;

    final ImageBanner banner;

    ImageBanner$2(ImageBanner banner, int event, String url) {
        this.banner = banner;
        this.event = event;
        this.url = url;
    }

    public final void start() {
        new Thread(new UrlFetcher(DeviceInfo.getAndroidId(), url, this), "ib").start();
    }

    public final void onResult(String response) {
        AdLog.info("Banner Data: " + response);
        banner.ad.markEventSent(event);
    }
}
