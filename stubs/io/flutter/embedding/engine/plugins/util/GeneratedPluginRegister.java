// Stand-in for Flutter's GeneratedPluginRegister (not served): registers the app's generated
// plugins on an engine.
package io.flutter.embedding.engine.plugins.util;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class GeneratedPluginRegister {

    public static void registerGeneratedPlugins(FlutterEngine flutterEngine) {
        // Called directly, whereas Flutter looks the registrant up by reflection and logs a
        // failure.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }
}
