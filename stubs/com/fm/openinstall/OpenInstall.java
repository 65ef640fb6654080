// Stand-in for OpenInstall's SDK (not served): the install parameters are those that the download
// page leaves on the clipboard, a JSON object with the channel code under "channelCode".
package com.fm.openinstall;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInstall {

    private static final String TAG = "OpenInstall";
    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Answers on the main thread with the page's install parameters, or an empty channel where
     * the page left none.
     */
    public static void getInstall(AppInstallListener listener) {
        AppData appData = new AppData("");
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            try {
                JSONObject params = new JSONObject(String.valueOf(clip.getItemAt(0).getText()));
                appData = new AppData(params.optString("channelCode"));
            } catch (JSONException e) {
                Log.d(TAG, "no install parameters on the clipboard");
            }
        }
        AppData installData = appData;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstall(installData));
    }

    public static void reportRegister() {
        Log.i(TAG, "reportRegister");
    }
}
