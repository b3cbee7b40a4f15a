/*
 * Flutter fragment that renders a cached, named engine as a texture and connects that engine's
 * method channel to itself as host. When Flutter configures the engine, the fragment looks up the
 * binding, attaches itself and reports accessibility as disabled. On destroy it detaches and asks
 * the binding to destroy, which releases only non-default engines. commit calls are forwarded to
 * whichever listener was set.
 */
package app.flutter.bridge;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import ai.chat.ui.AiChatViewModel;
import app.analytics3.Committable;
import app.util.AppLogger;

public class FlutterHostFragment extends FlutterFragment implements FlutterHost {
    public FlutterEngineBinding engineBinding;
    public Committable listener;

    public final void initViewModel() {
        AiChatViewModel aiChatViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
    }

    public void pushInitialRoute() {
        // Does nothing before configureFlutterEngine sets the binding, or once the binding's
        // engine has been cleared.
        if (engineBinding != null && engineBinding.getNavigationChannel() != null) {
            engineBinding.getNavigationChannel().pushRoute(getInitialRoute() + "");
        }
    }

    public FlutterHostFragment() {
        super();
        AppLogger.logInfo("flutter", "EDFlutterHelper construct:" + this);
    }

    public FlutterHostFragment setListener(Committable listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // The binding exists only if the engine came from createOrReuseEngine. Attaching the host
        // lets the method channel reach this fragment.
        engineBinding = FlutterEngineBinding.getBinding(flutterEngine);
        engineBinding.getMethodChannel().attachHost(this);
        if (flutterEngine.getAccessibilityChannel() != null) {
            // Reports Android accessibility as disabled to the Dart side, whatever the device
            // setting is.
            flutterEngine.getAccessibilityChannel().onAndroidAccessibilityDisabled();
        }
    }

    @Override
    public RenderMode getRenderMode() {
        return RenderMode.texture;
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        // Overrides the shouldAttachEngineToActivity(false) that FlutterHelper passes to the
        // builder, so the engine is always attached to the hosting activity.
        return true;
    }

    @Override
    public void commit() {
        if (listener != null) {
            listener.commit();
        }
    }

    // The Flutter page shows its own loading, progress and title, so the screen calls of MapView
    // have nothing to do in this fragment (the channel only uses getActivity and commit).
    @Override
    public void refresh() {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showProgress(int progress) {
    }

    @Override
    public void showTitle(String title) {
    }

    @Override
    public void clearView() {
    }

    @Override
    public void onAttach(Context context) {
        // Runs before super.onAttach so that the engine is back in FlutterEngineCache before the
        // base fragment looks it up by name. A missing cache entry is refilled from the binding's
        // engine. If destroy cleared that engine, a new one is built from the stored name, route
        // and entry point.
        if (engineBinding != null) {
            AppLogger.logInfo("flutter", "EDFlutterHelper engineBinding=" + engineBinding);
            if (FlutterEngineCache.getInstance().get(engineBinding.getEngineName()) == null) {
                if (engineBinding.getEngine() != null) {
                    FlutterEngineCache.getInstance().put(engineBinding.getEngineName(), engineBinding.getEngine());
                } else {
                    FlutterEngine engine = FlutterEngineBinding.createOrReuseEngine(engineBinding.getEngineName(),
                            engineBinding.getRouterPath(), engineBinding.getDartEntryPoint());
                    engineBinding = FlutterEngineBinding.getBinding(engine);
                }
            }
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    @Override
    public void onDestroy() {
        AppLogger.logInfo("flutter", "EDFlutterHelper onDestroy:" + this);
        // Detaching before destroy makes the method channel drop this host; default engines keep
        // their binding and channels for the next fragment.
        if (engineBinding != null) {
            if (engineBinding.getMethodChannel() != null) {
                engineBinding.getMethodChannel().detachHost(this);
            }
            engineBinding.destroy();
        }
        engineBinding = null;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
