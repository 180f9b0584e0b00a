// Stands in for BluetoothKit's com.inuker.bluetooth.library.Constants (written from the app's callers).
package com.inuker.bluetooth.library;

/**
 * Stand-in for BluetoothKit's Constants: the request result codes and connection states the app uses.
 */
public class Constants {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    public static final int STATUS_DEVICE_DISCONNECTED = 0;
    public static final int STATUS_DEVICE_CONNECTED = 2;
}
