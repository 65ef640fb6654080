package com.zalvidor.shentu;

/**
 * The device state that the game reads: BatteryReceiver keeps the battery fields current.
 */
public class PlatformSDK {

    /**
     * Both fields stay 0 and false until the first battery broadcast arrives.
     */
    public static int batteryLevel;
    public static boolean batteryCharging;
}
