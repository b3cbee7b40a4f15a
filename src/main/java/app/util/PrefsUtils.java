/*
 * Reads and writes single values in three SharedPreferences stores: the private "document_config"
 * and "other_config" files and the app's default preferences. Each getter and setter picks the
 * typed SharedPreferences call by the simple class name of the default or value, covering Integer,
 * Boolean, String, Float and Long. A key must be read with the type it was written with, since
 * SharedPreferences throws ClassCastException when a typed getter meets a value of another type.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtils {

    /**
     * A null context or default returns null, as does any other type such as Double; callers that
     * unbox the result must avoid those cases. A literal 0 as default boxes to Integer, so getInt
     * is used.
     */
    public static Object getDocumentValue(Context context, String key,Object defaultObject) {
        if (null == context || null == defaultObject) return null;

        SharedPreferences prefs = context.getSharedPreferences("document_config", Context.MODE_PRIVATE);
        String objectName = defaultObject.getClass().getSimpleName();
        if ("Integer".equals(objectName)) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(objectName)) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(objectName)) {
            return prefs.getString(key, String.valueOf(defaultObject));
        } else if ("Float".equals(objectName)) {
            return prefs.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(objectName)) {
            return prefs.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    /**
     * Same lookup as getDocumentValue, against the "other_config" store.
     */
    public static Object getOtherValue(Context context, String key, Object defaultObject) {
        if (null == context || null == defaultObject) return null;

        SharedPreferences prefs = context.getSharedPreferences("other_config", Context.MODE_PRIVATE);
        String objectName = defaultObject.getClass().getSimpleName();
        if ("Integer".equals(objectName)) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(objectName)) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(objectName)) {
            return prefs.getString(key, String.valueOf(defaultObject));
        } else if ("Float".equals(objectName)) {
            return prefs.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(objectName)) {
            return prefs.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    /**
     * Same lookup against the default preferences, where MapFileMigrator keeps its migration
     * counter and flag.
     */
    public static Object getDefaultValue(Context context, String key, Object defaultObject) {
        if (null == context || null == defaultObject) return null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String objectName = defaultObject.getClass().getSimpleName();
        if ("Integer".equals(objectName)) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(objectName)) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(objectName)) {
            return prefs.getString(key, String.valueOf(defaultObject));
        } else if ("Float".equals(objectName)) {
            return prefs.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(objectName)) {
            return prefs.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    /**
     * Writes one value with apply, which returns before the write reaches disk; a null context or
     * value writes nothing, and an unsupported type applies an empty edit.
     */
    public static void putDocumentValue(Context context, String key, Object object) {
        if (null == context || null == object) return;

        SharedPreferences prefs = context.getSharedPreferences("document_config", Context.MODE_PRIVATE);
        String objectName = object.getClass().getSimpleName();
        SharedPreferences.Editor editor = prefs.edit();
        if ("Integer".equals(objectName)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(objectName)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("String".equals(objectName)) {
            editor.putString(key, (String) object);
        } else if ("Float".equals(objectName)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(objectName)) {
            editor.putLong(key, (Long) object);
        }
        editor.apply();
    }

    /**
     * Same write as putDocumentValue, into "other_config".
     */
    public static void putOtherValue(Context context, String key, Object object) {
        if (null == context || null == object) return;

        SharedPreferences prefs = context.getSharedPreferences("other_config", Context.MODE_PRIVATE);
        String objectName = object.getClass().getSimpleName();
        SharedPreferences.Editor editor = prefs.edit();
        if ("Integer".equals(objectName)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(objectName)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("String".equals(objectName)) {
            editor.putString(key, (String) object);
        } else if ("Float".equals(objectName)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(objectName)) {
            editor.putLong(key, (Long) object);
        }
        editor.apply();
    }

    /**
     * Same write into the default preferences; a read right after apply already sees the new value
     * in memory.
     */
    public static void putDefaultValue(Context context, String key, Object object) {
        if (null == context || null == object) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String objectName = object.getClass().getSimpleName();
        SharedPreferences.Editor editor = prefs.edit();
        if ("Integer".equals(objectName)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(objectName)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("String".equals(objectName)) {
            editor.putString(key, (String) object);
        } else if ("Float".equals(objectName)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(objectName)) {
            editor.putLong(key, (Long) object);
        }
        editor.apply();
    }
}
