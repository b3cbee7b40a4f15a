package com.melnoro.util;

import com.melnoro.util.native_lib.NativeLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A JVM cannot load the C++ library "native-lib": OpenSSlUtil's native key methods are routed to its
 * stand-in in stubs/ (robolectric.properties registers this shadow for every test; the instrumented
 * class's System.loadLibrary is a no-op under Robolectric).
 */
@Implements(OpenSSlUtil.class)
public class ShadowOpenSSlUtil {

    @Implementation
    protected static String pubKey() {
        return NativeLib.pubKey();
    }

    @Implementation
    protected static String priKey() {
        return NativeLib.priKey();
    }

    @Implementation
    protected static String pubTaskKey() {
        return NativeLib.pubTaskKey();
    }
}
