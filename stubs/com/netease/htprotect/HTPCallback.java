// Stand-in for Yidun's anti-cheat SDK (not served): receives its reports for the game's server.
package com.netease.htprotect;

public interface HTPCallback {

    void onReceive(String data);
}
