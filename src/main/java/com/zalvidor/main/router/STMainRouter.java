package com.zalvidor.main.router;

import android.app.Activity;

import com.shentu.commonlib.serice.STRouter;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.flutter.FlutterUtil;

/**
 * The app's router, found by STRouterUtil through META-INF/services.
 */
public class STMainRouter implements STRouter {

    @Override
    public void startSTMainActivity(Activity activity) {
        FlutterUtil.buildFlutterEngine(activity);
        activity.startActivity(STMainActivity.withCachedEngine(FlutterUtil.kFlutterEngineId).build(activity));
    }
}
