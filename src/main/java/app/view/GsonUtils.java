/*
 * Wraps one shared Gson instance. fromJson and fromJsonGeneric turn any failure into null, and
 * newParameterizedType builds the generic type Gson needs to read containers such as List<Foo>.
 */
package app.view;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GsonUtils {
    /**
     * Reused by every call; Gson instances can be shared across threads.
     */
    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            // Null covers both malformed JSON and empty or null input, so callers cannot tell the
            // two apart.
            return null;
        }
    }

    /**
     * 解析普通泛型
     * @param <T>   需要解析的类型
     */
    public static <T> T fromJsonGeneric(String json, final Class cls, final Type... typeArgument) {
        try {
            // For example, cls List.class with typeArgument Foo.class describes List<Foo>; nested
            // arguments can themselves be built by this method.
            ParameterizedType type = newParameterizedType(cls, typeArgument);
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> String toJson(T t) {
        return gson.toJson(t);
    }

    public static ParameterizedType newParameterizedType(final Class cls, final Type... typeArgument) {
        ParameterizedType type = new ParameterizedType() {
            @Override
            public Type getRawType() {
                return cls;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return typeArgument;
            }

            @Override
            public Type getOwnerType() {
                // A null owner describes a top-level raw class.
                return null;
            }
        };
        return type;
    }

}
