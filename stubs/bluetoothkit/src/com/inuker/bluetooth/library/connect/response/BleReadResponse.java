// Stands in for BluetoothKit's com.inuker.bluetooth.library.connect.response.BleReadResponse (written from the app's callers).
package com.inuker.bluetooth.library.connect.response;

/**
 * Stand-in for BluetoothKit's BleReadResponse: the answer to one request, delivered on the main thread.
 */
public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
