// Stand-in for the Flutter engine (not served): no Dart VM; its DartExecutor carries method calls
// between the native handlers and a Dart side that the caller plays.
package io.flutter.embedding.engine;

import android.content.Context;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;

    /**
     * An engine with the app's generated plugins registered, as Flutter does by default.
     */
    public FlutterEngine(Context context) {
        this(context, true);
    }

    /**
     * Like Flutter's engine, refuses to be created off the main thread.
     */
    public FlutterEngine(Context context, boolean automaticallyRegisterPlugins) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("FlutterEngine must be created on the main thread");
        }
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
        if (automaticallyRegisterPlugins) {
            GeneratedPluginRegister.registerGeneratedPlugins(this);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        // Flutter skips a plugin whose class is already registered; this stub adds it and attaches
        // it again.
        return plugin -> {
            plugins.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
        };
    }

    /**
     * Detaches every plugin; the engine is not used after this.
     */
    public void destroy() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }
}
