package com.melnoro.edbean.edobject;

import com.melnoro.edbean.kiwi.KWObject;
import com.melnoro.edbean.kiwi.native_lib.NativeKiwiLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A JVM cannot load the C++ library "native-kiwi-lib": EDDocumentKiwi's native methods are routed
 * to its stand-in in stubs/ (robolectric.properties registers this shadow for every test).
 */
@Implements(EDDocumentKiwi.class)
public class ShadowEDDocumentKiwi {

    @Implementation
    protected static KWObject parseFromKiwi(String filePath) {
        return NativeKiwiLib.parseFromKiwi(filePath);
    }

    @Implementation
    protected static boolean saveToKiwi(KWObject object, String filePath) {
        return NativeKiwiLib.saveToKiwi(object, filePath);
    }
}
