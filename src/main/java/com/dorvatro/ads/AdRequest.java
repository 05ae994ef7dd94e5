/*
 * Collects the device parameters for ad requests. Creating an instance records the Android id in
 * DeviceInfo and asks LocationHelper for a location, which arrives through onLocationResult in a
 * static field. buildRequestParams then reads DeviceInfo, AdConfig and the display into a list of
 * name-value pairs, adding coordinates only once a location has come.
 */
package com.dorvatro.ads;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The device parameters that every ad request carries, gathered once validation has passed,
 * with the location when LocationHelper can get one.
 */
final class AdRequest implements LocationHelper.LocationCallback {

    /**
     * Static, so the last result from any instance is used by every later request; null until one
     * arrives.
     */
    private static Location location;

    AdRequest(Context context) {
        DeviceInfo.setAndroidId(context);
        new LocationHelper().requestLocation(context, this);
    }

    @Override
    public void onLocationResult(Location loc, int providerId) {
        location = loc;
    }

    static ArrayList<NameValuePair> buildRequestParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        params.add(new BasicNameValuePair("app_id", DeviceInfo.getAppId()));
        params.add(new BasicNameValuePair("api_key", DeviceInfo.getApiKey()));
        params.add(new BasicNameValuePair("signature", DeviceInfo.getSignature()));
        params.add(new BasicNameValuePair("android_id", DeviceInfo.getAndroidId()));
        params.add(new BasicNameValuePair("advertising_id", DeviceInfo.getAdvertisingId()));
        params.add(new BasicNameValuePair("limit_tracking", String.valueOf(DeviceInfo.getLimitAdTracking())));
        params.add(new BasicNameValuePair("package", context.getPackageName()));
        params.add(new BasicNameValuePair("sdk_version", DeviceInfo.getSdkVersion()));
        params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
        // The screen size is in pixels, width first, e.g. 1080x1920; density is the display's
        // scale factor, e.g. 2.625.
        params.add(new BasicNameValuePair("screen", metrics.widthPixels + "x" + metrics.heightPixels));
        params.add(new BasicNameValuePair("density", String.valueOf(metrics.density)));
        params.add(new BasicNameValuePair("placement_id", String.valueOf(AdConfig.getPlacementId())));
        // Without a location the request carries no lat and lon at all.
        if (location != null) {
            params.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
            params.add(new BasicNameValuePair("lon", String.valueOf(location.getLongitude())));
        }
        return params;
    }
}
