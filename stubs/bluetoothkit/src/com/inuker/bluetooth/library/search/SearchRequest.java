// Stands in for BluetoothKit's com.inuker.bluetooth.library.search.SearchRequest (written from the app's callers).
package com.inuker.bluetooth.library.search;

/**
 * Stand-in for BluetoothKit's SearchRequest and its Builder: how long a scan for BLE devices runs.
 */
public class SearchRequest {
    private final int duration;

    private SearchRequest(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public static class Builder {
        private int duration;

        public Builder searchBluetoothLeDevice(int duration) {
            this.duration = duration;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration);
        }
    }
}
