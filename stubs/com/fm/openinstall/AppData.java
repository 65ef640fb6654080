// Stand-in for OpenInstall's SDK (not served): the install data's channel code.
package com.fm.openinstall;

public class AppData {

    private final String channel;

    public AppData(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
