// Stands in for BluetoothKit's com.inuker.bluetooth.library.connect.response.BleNotifyResponse (written from the app's callers).
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * Stand-in for BluetoothKit's BleNotifyResponse: the answer to enabling notifications, then each notified value.
 */
public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
