// Stands in for BluetoothKit's com.inuker.bluetooth.library.utils.BluetoothLog (written from the app's callers).
package com.inuker.bluetooth.library.utils;

import android.util.Log;

/**
 * Stand-in for BluetoothKit's BluetoothLog: verbose log lines under one tag.
 */
public class BluetoothLog {
    private static final String TAG = "BluetoothKit";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
