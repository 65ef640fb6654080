package com.zalvidor.main.router;

import android.app.Activity;

import com.shentu.commonlib.serice.STRouter;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.flutter.FlutterUtil;

/**
 * The app's router, found by STRouterUtil through META-INF/services. Callers may be on any thread;
 * the engine and the main page start on the activity's UI thread, as Flutter requires.
 */
public class STMainRouter implements STRouter {

    @Override
    public void startSTMainActivity(Activity activity) {
        activity.runOnUiThread(() -> {
            // The engine must be built and cached before the intent, because the main page
            // attaches to it by id.
            FlutterUtil.buildFlutterEngine(activity);
            activity.startActivity(STMainActivity.withCachedEngine(FlutterUtil.kFlutterEngineId).build(activity));
        });
    }
}
