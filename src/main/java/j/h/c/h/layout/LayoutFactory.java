/*
 * Builds a ShapeLayout for a fixed LayoutMode through the supplied Factory, or when none is given,
 * through the public constructor of type that takes a LayoutMode, found by reflection.
 */
package j.h.c.h.layout;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

public class LayoutFactory<T extends ShapeLayout> {

    public interface Factory {
        ShapeLayout create(LayoutMode mode);
    }

    public final Factory factory;
    public final Class<T> type;
    public final LayoutMode layoutMode;

    public LayoutFactory(LayoutMode layoutMode, Class<T> type, Factory factory) {
        this.factory = factory;
        this.layoutMode = layoutMode;
        this.type = type;
    }

    public ShapeLayout build() {
        try {
            return factory != null ? factory.create(layoutMode)
                    : type.getConstructor(LayoutMode.class).newInstance(layoutMode);
        } catch (Exception e) {
            // Any failure, including a missing constructor or an exception thrown by the factory,
            // is rethrown unchecked with the original cause kept.
            throw new RuntimeException(e);
        }
    }
}
