package com.dorvatro.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the SDK knows of the app and the device: the app id and API key once validated, the
 * advertising id and whether ad tracking is limited, the Android id, and the request signature.
 */
final class DeviceInfo {

    static final String SDK_VERSION = "1.0";

    private static String appId;
    private static String apiKey;
    private static String advertisingId;
    private static Boolean limitAdTracking;
    private static String androidId;
    private static String signature;

    private DeviceInfo() {
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** The app id, as AdInitTask validated it. */
    static void setAppId(String appId) {
        DeviceInfo.appId = appId;
    }

    static String getAppId() {
        return appId;
    }

    /** The API key, as AdInitTask validated it. */
    static void setApiKey(String apiKey) {
        DeviceInfo.apiKey = apiKey;
    }

    static String getApiKey() {
        return apiKey;
    }

    static void setAdvertisingId(String advertisingId) {
        DeviceInfo.advertisingId = advertisingId;
    }

    static String getAdvertisingId() {
        return advertisingId;
    }

    /** Whether the user limits ad tracking. */
    static void setLimitAdTracking(Boolean limitAdTracking) {
        DeviceInfo.limitAdTracking = limitAdTracking;
    }

    static Boolean getLimitAdTracking() {
        return limitAdTracking;
    }

    static void setAndroidId(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getAndroidId() {
        return androidId;
    }

    /** The SHA-1 of the app id and the API key, hex encoded, sent with every request. */
    static void computeSignature() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest((appId + apiKey).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            signature = hex.toString();
        } catch (Exception e) {
            AdLog.errorSilent("signature", e);
        }
    }

    static String getSignature() {
        return signature;
    }

    /** The MRAID features that the device supports. */
    static JSONArray getCapabilities(Context context) {
        PackageManager pm = context.getPackageManager();
        JSONArray supports = new JSONArray();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            supports.put("tel").put("sms");
        }
        supports.put("calendar").put("inlineVideo");
        return supports;
    }

    static boolean hasActivity(Context context, Class<?> activity) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The strings of the array under the key, or null when there is none. */
    static String[] getJsonStringArray(String key, JSONObject json) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }
}
