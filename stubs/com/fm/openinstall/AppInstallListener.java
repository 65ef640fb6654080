// Stand-in for OpenInstall's SDK (not served): the install data's callback.
package com.fm.openinstall;

public interface AppInstallListener {

    void onInstall(AppData appData);
}
