// Stand-in for the Flutter embedding's FlutterActivity (the Flutter engine is not served): an
// Activity that hosts an engine, without a Flutter view.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {

    private static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    private FlutterEngine flutterEngine;

    /**
     * Takes the cached engine that the intent names, or makes one of its own without the app's
     * plugins, then lets the subclass configure it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cachedEngineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("No cached FlutterEngine with id '" + cachedEngineId + "'");
            }
        } else {
            flutterEngine = new FlutterEngine(this, false);
        }
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Empty in this stub, whereas Flutter's default registers the generated plugins on an engine
     * the activity made itself.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;

        public NewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass);
        }
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }
}
