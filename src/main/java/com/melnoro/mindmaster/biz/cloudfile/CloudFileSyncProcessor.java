/*
 * Ties a HandlerThread's shutdown to a lifecycle: on destroy it quits handlerThread if one is set
 * and clears the field. The other callbacks only call the interface defaults.
 */
package com.melnoro.mindmaster.biz.cloudfile;

import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class CloudFileSyncProcessor implements DefaultLifecycleObserver {
    public HandlerThread handlerThread = null;

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    /**
     * Quitting stops the thread's looper. After destroy the field is null, so a new thread has to
     * be assigned before it can be used again.
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (this.handlerThread != null) {
            this.handlerThread.quit();
        }
        this.handlerThread = null;
        DefaultLifecycleObserver.super.onDestroy(owner);
    }
}
