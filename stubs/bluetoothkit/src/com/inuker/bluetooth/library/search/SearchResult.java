// Stands in for BluetoothKit's com.inuker.bluetooth.library.search.SearchResult (written from the app's callers).
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for BluetoothKit's SearchResult: one device seen by a scan, with its signal strength.
 */
public class SearchResult {
    public final BluetoothDevice device;
    public final int rssi;

    public SearchResult(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public String getAddress() {
        return device.getAddress();
    }
}
