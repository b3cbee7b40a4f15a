// Stand-in for the Huawei stylus pen engine (not served here): the engine is not available and the handwriting view draws nothing.
package com.huawei.stylus.penengine;

import android.content.Context;

public class HwPenEngineManager {
    public static boolean isEngineRuntimeAvailable(Context context) {
        return false;
    }
}
