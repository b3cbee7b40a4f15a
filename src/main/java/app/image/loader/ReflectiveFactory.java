/*
 * Creates instances by reflection: with no config it calls the public no-argument constructor,
 * otherwise a public constructor taking one Bitmap.Config, passing the stored config.
 */
package app.image.loader;

import android.graphics.Bitmap;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveFactory<T> implements Factory<T> {

    public final Class<? extends T> type;
    public final Bitmap.Config config;

    public ReflectiveFactory(Class<? extends T> type) {
        this(type, null);
    }

    public ReflectiveFactory(Class<? extends T> type, Bitmap.Config config) {
        this.type = type;
        this.config = config;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (config == null) {
            // Class.newInstance rethrows checked exceptions from the constructor unwrapped.
            return type.newInstance();
        } else {
            // Throws NoSuchMethodException when no public Bitmap.Config constructor exists.
            return type.getConstructor(Bitmap.Config.class).newInstance(config);
        }
    }

}
