package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import o.a.e0;
import o.a.o2.v;

/**
 * A substitution for {@link java.util.ServiceLoader} to be compatible with Android.
 */
public final class CoroutineServiceLoader {
    public static Iterator<v> dispatcherFactoryIterator() {
        try {
            // Every call creates a fresh instance in a fixed-size one-element list, so the
            // iterator's remove is unsupported.
            List<v> dispatchers = Arrays.<v>asList(new AndroidDispatcherFactory());
            return dispatchers.iterator();
        } catch (Throwable e) {
            // Any construction failure, including an Error, becomes a ServiceConfigurationError,
            // as ServiceLoader reports a provider it cannot instantiate.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator<e0> exceptionPreHandlerIterator() {
        try {
            List<e0> handlers = Arrays.<e0>asList(new AndroidExceptionPreHandler());
            return handlers.iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
