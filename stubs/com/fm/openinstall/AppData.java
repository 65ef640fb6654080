// Stand-in for OpenInstall's SDK (not served): the install data, its channel code and bind data.
package com.fm.openinstall;

public class AppData {

    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
