// Stands in for BluetoothKit's com.inuker.bluetooth.library.BluetoothContext (written from the app's callers).
package com.inuker.bluetooth.library;

import android.content.Context;

/**
 * Stand-in for BluetoothKit's BluetoothContext: keeps the application context given at start.
 */
public class BluetoothContext {
    private static Context sContext;

    public static void set(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }
}
