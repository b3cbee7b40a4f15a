package com.melnoro.mindmaster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the main screen for the wifi and connectivity actions; every such broadcast is
 * passed on to the listener, which checks the network itself.
 */
public class NetStateBroadCastReceiver extends BroadcastReceiver {

    public interface NetChangeListener {
        void onNetChange();
    }

    public final NetChangeListener listener;

    public NetStateBroadCastReceiver(NetChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNetChange();
        }
    }
}
