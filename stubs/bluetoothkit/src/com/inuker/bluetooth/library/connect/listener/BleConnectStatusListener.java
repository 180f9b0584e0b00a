// Stands in for BluetoothKit's com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener (written from the app's callers).
package com.inuker.bluetooth.library.connect.listener;

/**
 * Stand-in for BluetoothKit's BleConnectStatusListener: told on the main thread when a device connects or disconnects.
 */
public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
