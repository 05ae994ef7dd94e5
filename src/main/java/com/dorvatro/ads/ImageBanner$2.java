package com.dorvatro.ads;

final class ImageBanner$2 implements ResultCallback {

    final int event;

    final String url;

    final ImageBanner banner;

    ImageBanner$2(ImageBanner banner, int event, String url) {
        this.banner = banner;
        this.event = event;
        this.url = url;
    }

    public final void start() {
        UrlFetcher atf = new UrlFetcher(DeviceInfo.getAndroidId(), url, this);
        new Thread(atf, "ib").start();
    }

    public final void onResult(Object o) {
        String response = (String) o;
        AdLog.info(new StringBuilder().append("Banner Data: ").append(response).toString());
        banner.ad.markEventSent(event);
    }
}
