// Stand-in for Yidun's anti-cheat SDK (not served): each report is built from what the game gave
// it (the role, the play and scene ids) and handed to the callback.
package com.netease.htprotect;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class HTProtect {

    private static HTPCallback callback;
    private static String roleId = "";

    public static void init(Context context, HTPCallback htpCallback) {
        callback = htpCallback;
    }

    public static void setRoleInfo(String id, String roleName, String roleAccount, String roleServer, String gameJson) {
        roleId = id;
        report("role", "roleName", roleName, "roleAccount", roleAccount, "roleServer", roleServer, "gameJson", gameJson);
    }

    public static void ioctl(int gamePlayId, int sceneId) {
        report("ioctl", "gamePlayId", gamePlayId, "sceneId", sceneId);
    }

    public static void logOut() {
        report("logout");
        roleId = "";
    }

    private static void report(String type, Object... keysAndValues) {
        try {
            JSONObject report = new JSONObject().put("type", type).put("roleId", roleId);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                report.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            callback.onReceive(report.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
