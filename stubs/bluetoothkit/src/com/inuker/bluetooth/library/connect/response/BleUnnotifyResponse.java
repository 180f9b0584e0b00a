// Stands in for BluetoothKit's com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse (written from the app's callers).
package com.inuker.bluetooth.library.connect.response;

/**
 * Stand-in for BluetoothKit's BleUnnotifyResponse: the answer to one request, delivered on the main thread.
 */
public interface BleUnnotifyResponse {
    void onResponse(int code);
}
