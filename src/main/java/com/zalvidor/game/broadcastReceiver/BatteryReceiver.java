/*
 * Copies the battery level and charging state from each battery broadcast into static fields of
 * PlatformSDK, where other code can read them.
 */
package com.zalvidor.game.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zalvidor.shentu.PlatformSDK;

import java.util.Objects;

public class BatteryReceiver extends BroadcastReceiver {
    private int lastBattery = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Throws NullPointerException when the intent has no extras at all; a missing level extra
        // reads as 0.
        int level        = Objects.requireNonNull(intent.getExtras()).getInt(BatteryManager.EXTRA_LEVEL);    // 获得当前电量
        if (lastBattery != level) {
            lastBattery      = level;
            PlatformSDK.batteryLevel = level;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery also counts as charging, so the flag stays true at 100% while status
        // reports FULL.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        PlatformSDK.batteryCharging = isCharging;
    }
}
