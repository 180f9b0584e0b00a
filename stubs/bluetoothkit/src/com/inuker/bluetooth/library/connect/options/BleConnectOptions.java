// Stands in for BluetoothKit's com.inuker.bluetooth.library.connect.options.BleConnectOptions (written from the app's callers).
package com.inuker.bluetooth.library.connect.options;

/**
 * Stand-in for BluetoothKit's BleConnectOptions and its Builder: retries and timeouts of a connect (the stand-in
 * device connects at once, so they are taken and not kept).
 */
public class BleConnectOptions {

    public static class Builder {
        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions();
        }
    }
}
