// Stand-in for the Flutter embedding (the Flutter engine is a host program, not here): pages show their route; channels get no answers.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragmentActivity extends FragmentActivity {

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(FlutterFragmentActivity.class, cachedEngineId);
    }

    /** Finds the cached engine, lets the subclass configure it, then shows a plain page naming its route. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine flutterEngine = provideFlutterEngine(this);
        if (flutterEngine != null) {
            configureFlutterEngine(flutterEngine);
        }
        // Flutter hosts the engine's rendered UI in a FlutterFragment; this stub shows only a text
        // view with the last pushed route, or the "route" extra when no engine is found.
        TextView page = new TextView(this);
        page.setText(flutterEngine != null ? flutterEngine.getNavigationChannel().route : getIntent().getStringExtra("route"));
        setContentView(page);
    }

    /**
     * Flutter's version returns null by default; this stub looks up the cached engine id.
     */
    public FlutterEngine provideFlutterEngine(Context context) {
        return FlutterEngineCache.getInstance().get(getIntent().getStringExtra("cached_engine_id"));
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterFragmentActivity> activityClass;
        private final String cachedEngineId;
        private boolean destroyEngineWithActivity;

        public CachedEngineIntentBuilder(Class<? extends FlutterFragmentActivity> activityClass, String cachedEngineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = cachedEngineId;
        }

        public CachedEngineIntentBuilder destroyEngineWithActivity(boolean destroyEngineWithActivity) {
            this.destroyEngineWithActivity = destroyEngineWithActivity;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass)
                    .putExtra("cached_engine_id", cachedEngineId)
                    .putExtra("destroy_engine_with_activity", destroyEngineWithActivity);
        }
    }
}
