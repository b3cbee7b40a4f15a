// Stand-in for the Huawei stylus pen engine (not served here): the handwriting view's listener.
package com.huawei.stylus.penengine.view;

public interface IPaintViewListener {
    void onLoaded();

    void onEngineInit();

    void onStepChanged(int step);
}
