package com.quasavex.achievement.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvarel.achievenment.NetworkStateCallback;

/**
 * Receives the connectivity broadcast and, when the network is available, tells the registered
 * NetworkStateCallback.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    private NetworkStateCallback callback;

    public void registerNetworkCallback(NetworkStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null && CommonUtil.isNetworkAvailable(context)) {
            callback.onNetworkAvailable();
        }
    }
}
