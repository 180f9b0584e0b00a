// Stands in for BluetoothKit's com.inuker.bluetooth.library.connect.response.BleWriteResponse (written from the app's callers).
package com.inuker.bluetooth.library.connect.response;

/**
 * Stand-in for BluetoothKit's BleWriteResponse: the answer to one request, delivered on the main thread.
 */
public interface BleWriteResponse {
    void onResponse(int code);
}
