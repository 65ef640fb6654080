// Stand-in for Flutter's engine plugin registry (not served).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {

    void add(FlutterPlugin plugin);
}
