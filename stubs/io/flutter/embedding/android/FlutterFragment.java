// Stand-in for the Flutter embedding (the Flutter engine is a host program, not here): pages show their route; channels get no answers.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment {
    private FlutterEngine flutterEngine;

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /**
     * Fixed at texture in this stub; Flutter reads the render mode from the fragment's arguments,
     * defaulting to surface.
     */
    public RenderMode getRenderMode() {
        return RenderMode.texture;
    }

    public boolean shouldAttachEngineToActivity() {
        return requireArguments().getBoolean("should_attach_engine_to_activity", true);
    }

    public String getInitialRoute() {
        return getArguments() == null ? null : getArguments().getString("initial_route");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An id missing from the cache leaves flutterEngine null in this stub, unlike Flutter,
        // which throws IllegalStateException.
        flutterEngine = FlutterEngineCache.getInstance().get(requireArguments().getString("cached_engine_id"));
        if (flutterEngine != null) {
            configureFlutterEngine(flutterEngine);
        }
    }

    /** A plain page naming the route the engine was asked to show. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Flutter returns a FlutterView drawing the engine's frames here instead.
        TextView page = new TextView(requireContext());
        page.setText(flutterEngine != null ? flutterEngine.getNavigationChannel().route : getInitialRoute());
        return page;
    }

    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private final String engineId;
        private boolean shouldAttachEngineToActivity = true;

        public CachedEngineFragmentBuilder(Class<? extends FlutterFragment> fragmentClass, String engineId) {
            this.fragmentClass = fragmentClass;
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder shouldAttachEngineToActivity(boolean shouldAttachEngineToActivity) {
            this.shouldAttachEngineToActivity = shouldAttachEngineToActivity;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            try {
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = new Bundle();
                args.putString("cached_engine_id", engineId);
                args.putBoolean("should_attach_engine_to_activity", shouldAttachEngineToActivity);
                fragment.setArguments(args);
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create " + fragmentClass.getName(), e);
            }
        }
    }
}
