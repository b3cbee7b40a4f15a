/*
 * Builds single-element iterators of the coroutine main-dispatcher factory and exception
 * pre-handler by constructing the Android implementations directly. Each method wraps any
 * construction failure in a ServiceConfigurationError, the error type ServiceLoader iteration
 * raises.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * A substitution for {@link java.util.ServiceLoader} to be compatible with Android.
 */
public final class CoroutineServiceLoader {
    public static Iterator<MainDispatcherFactory> dispatcherFactoryIterator() {
        try {
            // Arrays.asList gives a fixed-size list, so the iterator yields exactly one factory
            // and its remove throws UnsupportedOperationException.
            List<MainDispatcherFactory> dispatchers = Arrays.<MainDispatcherFactory>asList(new AndroidDispatcherFactory());
            return dispatchers.iterator();
        } catch (Throwable e) {
            // Catching Throwable also converts Errors such as class-loading failures; the message
            // is null when the cause has none.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator<CoroutineExceptionHandler> exceptionPreHandlerIterator() {
        try {
            // Same pattern, yielding one pre-handler.
            List<CoroutineExceptionHandler> handlers = Arrays.<CoroutineExceptionHandler>asList(new AndroidExceptionPreHandler());
            return handlers.iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
