/*
 * Native bridge that reads a KWObject from a file and saves one back, loading native-kiwi-lib on
 * class load.
 */
package com.melnoro.edbean.edobject;

import com.melnoro.edbean.kiwi.KWObject;

public class EDDocumentKiwi {
    static {
        System.loadLibrary("native-kiwi-lib");
    }

    public static native KWObject parseFromKiwi(String filePath);

    public static native boolean saveToKiwi(KWObject object, String filePath);

}
