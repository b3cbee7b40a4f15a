// Stand-in for the Huawei stylus pen engine (not served here): the engine is not available and the handwriting view draws nothing.
package com.huawei.stylus.penengine.view;

public interface IPaintViewListener {
    void onLoaded();

    void onEngineInit();

    void onStepChanged(int step);
}
