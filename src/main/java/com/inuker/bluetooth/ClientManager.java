/*
 * Lazily builds one BluetoothClient from BluetoothContext.get() and returns it on every later
 * call; synchronized so concurrent first calls build only one.
 */
package com.inuker.bluetooth;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BluetoothContext;

/**
 * 全局唯一的蓝牙客户端 (首次使用时在应用上下文上创建)
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(BluetoothContext.get());
        }
        return mClient;
    }
}
