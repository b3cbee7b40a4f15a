/*
 * Creates, caches and tracks Flutter engines by name, and pairs each engine with a binding that
 * holds its method and message channels. createOrReuseEngine looks the name up in
 * FlutterEngineCache. It either spawns a new engine from the shared engineGroup or pushes the
 * route onto the cached one, then records the binding in bindingsByEngine and puts the engine back
 * in the cache. initEngineGroup must run before the first new engine is created, because
 * engineGroup is used directly. destroy undoes both maps except for the two default engine names,
 * whose engines and bindings stay for reuse.
 */
package app.flutter.bridge;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

import app.analytics3.AppController;
import app.util.AppLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FlutterEngineBinding {
    /** key为flutter_engine */
    public static final Map<FlutterEngine, FlutterEngineBinding> bindingsByEngine = new HashMap<>();

    /**
     * Null until initEngineGroup runs. Every new engine in createOrReuseEngine is spawned from
     * this group, so all such engines share the group's resources.
     */
    public static FlutterEngineGroup engineGroup;

    /**
     * 拿到flutter_engine关联的EDFlutterEngineBinding
     * @param flutterEngine flutter_engine
     * @return 返回flutter_engine关联的EDFlutterEngineBinding
     */
    public static FlutterEngineBinding getBinding(FlutterEngine flutterEngine) {
        // Returns null for an engine that never went through createOrReuseEngine or whose binding
        // has been released.
        return bindingsByEngine.get(flutterEngine);
    }

    /**
     * 创建或复用主引擎，入口方法统一使用main
     * @param engineName flutter_engine的标识符
     * @param routePath flutter路由
     * @return 主引擎
     */
    public static FlutterEngine createMainEngine(String engineName, String routePath) {
        return createOrReuseEngine(engineName, routePath, "main");
    }

    /**
     * 引擎缓存或者复用
     * @param engineName 引擎名称
     * @param routePath 路由
     * @param dartEntryPoint 入口方法
     * @return 主引擎
     */
    public static FlutterEngine createOrReuseEngine(String engineName, String routePath, String dartEntryPoint) {
        // The cache lookup by name chooses the branch. A miss builds a fresh engine that starts at
        // routePath. A hit keeps the running engine and only pushes routePath as a new page, so
        // two calls with the same name stack two routes on one engine.
        FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get(engineName);
        if (flutterEngine == null) {
            AppLogger.logInfo("flutter", "EDFlutterHelper 新建" + "engineName=" + engineName
                    + "； dartEntryPoint=" + dartEntryPoint + "；engineRoutePath=" + routePath);
            // The entry point is the named Dart function inside the app bundle that the Flutter
            // loader locates; createMainEngine always passes main here.
            DartExecutor.DartEntrypoint dartEntrypoint = new DartExecutor.DartEntrypoint(FlutterInjector.instance()
                    .flutterLoader().findAppBundlePath(), dartEntryPoint);
            flutterEngine = engineGroup.createAndRunEngine(AppController.getApplication(), dartEntrypoint, routePath);
        } else {
            AppLogger.logInfo("flutter", "EDFlutterHelper 复用" + "engineName=" + engineName
                    + "； dartEntryPoint=" + dartEntryPoint + "；engineRoutePath=" + routePath);
            flutterEngine.getNavigationChannel().pushRoute(routePath);
        }

        // A reused engine keeps its existing binding and channels, and only routerPath is
        // refreshed. engineName and dartEntryPoint therefore stay those of the first call, even if
        // this call passes different ones.
        FlutterEngineBinding binding = bindingsByEngine.get(flutterEngine);
        if (binding == null) {
            // Building a binding opens its method and message channels on this engine inside the
            // constructor.
            binding = FlutterEngineBinding.newBuilder()
                    .setEngine(flutterEngine)
                    .setEngineName(engineName)
                    .setRouterPath(routePath)
                    .setDartEntryPoint(dartEntryPoint)
                    .build();
        } else {
            binding.routerPath = routePath;
        }
        // Putting again is harmless for an existing binding and required for a new one, so that
        // getBinding can find it when the fragment configures the engine.
        bindingsByEngine.put(flutterEngine, binding);

        // 按引擎名称缓存引擎，供后续复用
        FlutterEngineCache.getInstance().put(engineName, flutterEngine);
        return flutterEngine;
    }

    public static void initEngineGroup() {
        // Needs the Application context, and FlutterHelper.initFlutter calls it at startup. A
        // later call replaces the group only for engines created afterwards.
        engineGroup = new FlutterEngineGroup(AppController.getApplication());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 主动释放Engine与Binding的键值对，并移除引擎缓存
     * @param binding flutter_engine关联的EDFlutterEngineBinding
     */
    public static void release(FlutterEngineBinding binding) {
        // Drops both the engine-to-binding entry and the name-to-engine cache entry, so a later
        // createOrReuseEngine with the same name builds a new engine. The engine itself is not
        // destroyed here.
        bindingsByEngine.remove(binding.getEngine());
        FlutterEngineCache.getInstance().remove(binding.getEngineName());
    }

    /**
     * flutter_engine的标识符
     * @return flutter_engine的标识符
     */
    public String getEngineName() {
        return engineName;
    }

    /**
     * Flutter engine instance.
     * @return Flutter engine instance.
     */
    public FlutterEngine getEngine() {
        return engine;
    }

    /**
     * 引擎入口方法
     */

    public String getDartEntryPoint() {
        return dartEntryPoint;
    }

    /**
     * 消息通道
     * @return 消息通道
     */
    public FlutterMessenger getMessageChannel() {
        return messageChannel;
    }

    /**
     * 方法通道
     * @return 方法通道
     */
    public FlutterChannelHandler getMethodChannel() {
        return methodChannel;
    }

    /**
     * 原生从底层引擎拿出flutter_engine的NavigationChannel，向flutter传参（push）
     * @return 原生从底层引擎拿出flutter_engine的NavigationChannel
     */
    public NavigationChannel getNavigationChannel() {
        // Returns null after destroy, which clears engine.
        if (engine != null) {
            return engine.getNavigationChannel();
        }
        return null;
    }

    /**
     * 获取路由
     * @return 路由
     */
    public String getRouterPath() {
        return routerPath;
    }

    /**
     * 如果是默认引擎的话，就不会销毁资源（Binding）
     * @return 返回true，表示是默认引擎
     */
    public boolean isDefaultEngine() {
        // Compares against the two default names that FlutterHelper uses; any other name counts as
        // disposable.
        return Objects.equals("defalut_engine", engineName) ||
                Objects.equals("defalut_engine_popup_window", engineName);
    }

    /**
     * 销毁flutter_engine关联的Binding（默认的引擎（2个）不删）
     */
    public void destroy() {
        // For a non-default engine it unregisters the map and cache entries first, then removes
        // the channel handlers, then drops the engine reference. Default bindings keep everything,
        // so the next page opened under that name reuses them.
        if (!isDefaultEngine()) {
            release(this);
            if (methodChannel != null) {
                methodChannel.dispose();
            }
            if (messageChannel != null) {
                messageChannel.dispose();
            }
            engine = null;
        }
    }

    public FlutterEngine engine;
    public String engineName;
    public String dartEntryPoint;
    public String routerPath;
    public FlutterChannelHandler methodChannel;
    public FlutterMessenger messageChannel;

    /**
     * FlutterMessenger.create dereferences the engine, so a builder must have its engine set
     * before build.
     */
    public FlutterEngineBinding(Builder builder) {
        engine = Builder.engineOf(builder);
        engineName = Builder.engineNameOf(builder);
        dartEntryPoint = Builder.dartEntryPointOf(builder);
        routerPath = Builder.routerPathOf(builder);

        methodChannel = FlutterChannelHandler.create(engine, "mindmap_flutter");
        messageChannel = FlutterMessenger.create(engine, "native_to_mindmap_flutter");
    }

    @Override
    public String toString() {
        return "EDFlutterEngineBinding{" +
                "engine=" + engine +
                ", engineName='" + engineName + '\'' +
                ", dartEntryPoint='" + dartEntryPoint + '\'' +
                ", routerPath='" + routerPath + '\'' +
                ", methodChannel=" + methodChannel +
                ", messageChannel=" + messageChannel +
                '}';
    }

    /**
     * Mutable holder for the four values that the binding copies in its constructor; any field
     * left unset stays null.
     */
    public static final class Builder {
        public FlutterEngine engine;
        public String engineName;
        public String dartEntryPoint;
        public String routerPath;

        public static FlutterEngine engineOf(Builder builder) {
            return builder.engine;
        }

        public static String engineNameOf(Builder builder) {
            return builder.engineName;
        }

        public static String dartEntryPointOf(Builder builder) {
            return builder.dartEntryPoint;
        }

        public static String routerPathOf(Builder builder) {
            return builder.routerPath;
        }

        public FlutterEngineBinding build() {
            return new FlutterEngineBinding(this);
        }

        public Builder setDartEntryPoint(String val) {
            dartEntryPoint = val;
            return this;
        }

        public Builder setEngine(FlutterEngine val) {
            engine = val;
            return this;
        }

        public Builder setEngineName(String val) {
            engineName = val;
            return this;
        }

        public Builder setRouterPath(String val) {
            routerPath = val;
            return this;
        }


        public Builder() {
        }
    }
}
