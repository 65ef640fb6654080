/*
 * Keeps one FlutterEngine in FlutterEngineCache under the fixed id kFlutterEngineId, so every
 * method here refers to the same cache entry. buildFlutterEngine creates and caches an engine only
 * when that id is absent, so repeated calls return the same engine until destroyFlutterEngine
 * destroys it and empties the cache.
 */
package com.zalvidor.main.flutter;

import android.content.Context;

import com.shentu.commonlib.utils.LogUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterUtil {

    public final static String kFlutterEngineId = "shentu_engine_id";

    /**
     * The context is used only when no engine is cached yet.
     */
    public static FlutterEngine buildFlutterEngine(Context context) {
        FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get(FlutterUtil.kFlutterEngineId);

        if (flutterEngine == null) {

            flutterEngine = new FlutterEngine(context);

            FlutterEngineCache.getInstance().put(FlutterUtil.kFlutterEngineId, flutterEngine);
        }

        return flutterEngine;
    }

    public static FlutterEngine getCachedEngine() {
        return FlutterEngineCache.getInstance().get(FlutterUtil.kFlutterEngineId);
    }

    public static void destroyFlutterEngine() {
        LogUtil.print("FlutterUtil","**********destroyFlutterEngine*************");
        FlutterEngine engine = FlutterEngineCache.getInstance().get(FlutterUtil.kFlutterEngineId);
        if (engine != null){
            engine.destroy();
            FlutterEngineCache.getInstance().remove(kFlutterEngineId);
            // clear() removes every cached engine, not only this id, and entries under other ids
            // are dropped without being destroyed.
            FlutterEngineCache.getInstance().clear();
        }
    }

    public static boolean hasCachedEngine(){
        return FlutterEngineCache.getInstance().get(FlutterUtil.kFlutterEngineId) != null;
    }

}
