package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers the app's Flutter plugins on an engine.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        // Each engine passed in gets a new instance of this plugin.
        flutterEngine.getPlugins().add(new com.zalvidor.shentuflutterutil.ShentuFlutterUtilPlugin());
    }
}
