package app.image.loader;

import java.lang.reflect.InvocationTargetException;

/**
 * Interface for something that can create objects.
 *
 * @param <T> the type of object
 */
public interface Factory<T> {

    /**
     * Reflection exceptions are declared here, so implementations can pass them through unwrapped.
     */
    T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

}
