/*
 * Keeps one app-wide watcher of connectivity. init creates it once with the application context,
 * and startListening registers a receiver that posts MainEvent_Network with the new connected
 * state only when that state changes. getInstance returns null until init has run.
 */
package com.dalralio.music1.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

import eventbus.MainEvent_Network;

/**
 * 网络状态集中管理: 连接变化时在主线程发出 MainEvent_Network (true = 已接入网络)
 */
public class NetworkStatusManager {
    private static NetworkStatusManager instance;

    private Context context;
    private BroadcastReceiver receiver;
    private Boolean connected;

    private NetworkStatusManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new NetworkStatusManager(context);
        }
    }

    public static NetworkStatusManager getInstance() {
        return instance;
    }

    public void startListening(Context context) {
        // Listening twice does nothing; stopListening must run before a new receiver can be
        // registered.
        if (receiver != null) {
            return;
        }
        // The snapshot is taken first, so only a later change posts an event.
        connected = isConnected();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean now = isConnected();
                // Comparing with the last posted state drops broadcasts that leave connectivity
                // unchanged.
                if (connected == null || connected != now) {
                    connected = now;
                    EventBus.getDefault().post(new MainEvent_Network("MainEvent_Network", 1, now));
                }
            }
        };
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));// 与 stopListening 同在应用的 context 上
    }

    public void stopListening() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
