/*
 * Fetches an image over the network off the main thread and hands the decoded bitmap, or null on
 * any failure, to the callback back on the main thread through onPostExecute.
 */
package com.dorvatro.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL in the background and hands the bitmap, or null, to its callback.
 */
final class BitmapLoader extends AsyncTask<Void, Void, Bitmap> {

    private final String url;
    private final ResultCallback<Bitmap> callback;

    BitmapLoader(String url, ResultCallback<Bitmap> callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            // A null url makes trim throw, which the catch below turns into a null result like any
            // other failure.
            InputStream in = new URL(url.trim()).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally releases the stream whether decoding returns a bitmap,
                // returns null or throws.
                in.close();
            }
        } catch (Exception e) {
            AdLog.errorSilent("Image load failed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onResult(bitmap);
    }
}
