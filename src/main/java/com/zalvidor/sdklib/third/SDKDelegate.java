package com.zalvidor.sdklib.third;

import android.app.Activity;
import android.content.Context;

/**
 * One outside SDK as SDKManager drives it; each callback does nothing unless the SDK needs it.
 */
public abstract class SDKDelegate {

    /**
     * Called once per startInit, on the caller's thread, in the order SDKManager lists the
     * delegates.
     */
    public abstract void start(Activity activity);

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Each event has its own params layout, so an override should check the count before indexing.
     */
    public void onEvent(Context context, SDKEvent event, String... params) {
    }
}
