package com.dorvatro.ads;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads an image from a URL in the background and hands the bitmap, or null, to its callback.
 */
final class BitmapLoader extends AsyncTask<Void, Void, Bitmap> {

    private final String url;
    private final ResultCallback callback;

    BitmapLoader(String url, ResultCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return null; // filled by the video work
    }
}
