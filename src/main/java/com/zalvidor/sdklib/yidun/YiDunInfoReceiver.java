package com.zalvidor.sdklib.yidun;

import com.netease.htprotect.HTPCallback;

/**
 * Keeps the last data that Yidun's SDK hands back for the game's server, until
 * YidunService.getData takes it.
 */
public class YiDunInfoReceiver implements HTPCallback {

    public static final Object lockObj = new Object();
    public static String receiverInfo;

    @Override
    public void onReceive(String data) {
        // Holding the lock keeps reads and writes ordered. Each report replaces the previous one.
        synchronized (lockObj) {
            receiverInfo = data;
        }
    }
}
