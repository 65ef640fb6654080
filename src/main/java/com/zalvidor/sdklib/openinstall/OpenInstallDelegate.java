package com.zalvidor.sdklib.openinstall;

import android.app.Activity;
import android.content.Context;

import com.fm.openinstall.OpenInstall;
import com.zalvidor.sdklib.third.SDKDelegate;
import com.zalvidor.sdklib.third.SDKEvent;

import java.util.function.Consumer;

/**
 * OpenInstall: the channel the app was installed from, and registrations reported back.
 */
public class OpenInstallDelegate extends SDKDelegate {

    @Override
    public void start(Activity activity) {
        // The application context is passed so the SDK holds no activity.
        OpenInstall.init(activity.getApplicationContext());
    }

    /**
     * Hands the install's channel code to the callback once the SDK has the install data.
     */
    public void getInstall(Consumer<String> callback) {
        // The callback runs whenever OpenInstall answers, which can be after this method returns.
        OpenInstall.getInstall(appData -> callback.accept(appData.getChannel()));
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... params) {
        if (event == SDKEvent.REGISTER) {
            // Only REGISTER reaches OpenInstall, and params are ignored.
            OpenInstall.reportRegister();
        }
    }
}
