/*
 * Starts Yidun's protection with a new YiDunInfoReceiver and turns three SDKManager events into
 * Yidun calls: LOGIN sets the role, TOUCH_EVENT passes two numbers, LOGOUT logs out. Any other
 * event is ignored.
 */
package com.zalvidor.sdklib.yidun;

import android.app.Activity;
import android.content.Context;

import com.netease.htprotect.HTProtect;
import com.zalvidor.sdklib.third.SDKDelegate;
import com.zalvidor.sdklib.third.SDKEvent;

/**
 * Yidun's anti-cheat SDK: the game's role, touch and logout events, its reports to
 * YiDunInfoReceiver.
 */
public class YidunDelegate extends SDKDelegate {

    @Override
    public void start(Activity activity) {
        HTProtect.init(activity.getApplicationContext(), new YiDunInfoReceiver());
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... params) {
        switch (event) {
            case LOGIN:
                // the role's data: roleId, roleName, roleAccount, roleServer, gameJson
                if (params.length == 5) {
                    HTProtect.setRoleInfo(params[0], params[1], params[2], params[3], params[4]);
                }
                break;
            case TOUCH_EVENT:
                // Needs at least two params, each decimal integer text; "3" and "9" become
                // ioctl(3, 9).
                HTProtect.ioctl(Integer.parseInt(params[0]), Integer.parseInt(params[1]));
                break;
            case LOGOUT:
                HTProtect.logOut();
                break;
            default:
                break;
        }
    }
}
