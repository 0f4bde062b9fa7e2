package com.ly.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * The app's facts, read through the Context that whoever starts the SDK hands to init().
 */
public class AppInfoUtil {
    private static Context context;

    public static void init(Context context) {
        AppInfoUtil.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The app manifest's meta-data of that name, "" when there is none. */
    public static String getProperty(String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The device id; "" when READ_PHONE_STATE is not granted. */
    public static String getImei() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }
}
