// Stand-in for the Huawei stylus pen engine (not served here): the engine is there, and its
// handwriting view (view/HwHandWritingView) is a plain drawing view that keeps finger and pen strokes.
package com.huawei.stylus.penengine;

import android.content.Context;

public class HwPenEngineManager {
    public static boolean isEngineRuntimeAvailable(Context context) {
        return true;
    }
}
