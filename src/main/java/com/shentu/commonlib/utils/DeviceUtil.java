/*
 * The secure setting is read first, and the shared preferences are touched only when ANDROID_ID is
 * empty, so the stored UUID matters only on such devices.
 */
package com.shentu.commonlib.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    private static final String DEVICE_ID_KEY = "DEVICE_ID";

    /**
     * The device's ANDROID_ID; where that is empty, a UUID made once and kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String uuid = SharedPreferenceUtil.getStringForKey(context, DEVICE_ID_KEY, "");
        // An empty stored value means no id was made yet; the new UUID is saved before it is
        // returned, so later calls give the same 36-character text.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferenceUtil.setStringForKey(context, DEVICE_ID_KEY, uuid);
        }
        return uuid;
    }
}
