// Stands in for BluetoothKit's com.inuker.bluetooth.library.connect.response.BleConnectResponse (written from the app's callers).
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Stand-in for BluetoothKit's BleConnectResponse: the answer to one request, delivered on the main thread.
 */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
