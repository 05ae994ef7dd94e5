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

    private static String secretKey;
    private static String simOperator;
    private static String deviceToken;
    private static Boolean enabled;
    private static String androidId;
    private static String signature;

    private DeviceInfo() {
    }

    static String getTag() {
        return SDK_VERSION;
    }

    /** The app id, as AdInitTask validated it. */
    static void setSecretKey(String appId) {
        secretKey = appId;
    }

    static String getSecretKey() {
        return secretKey;
    }

    /** The API key, as AdInitTask validated it. */
    static void setSimOperator(String apiKey) {
        simOperator = apiKey;
    }

    static String getSimOperator() {
        return simOperator;
    }

    /** The advertising id. */
    static void setDeviceToken(String token) {
        deviceToken = token;
    }

    static String getDeviceToken() {
        return deviceToken;
    }

    /** Whether the user limits ad tracking. */
    static void setEnabled(Boolean limitTracking) {
        enabled = limitTracking;
    }

    static Boolean getEnabled() {
        return enabled;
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
            for (byte b : digest.digest((secretKey + simOperator).getBytes("UTF-8"))) {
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
