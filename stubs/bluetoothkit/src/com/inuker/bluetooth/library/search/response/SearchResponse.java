// Stands in for BluetoothKit's com.inuker.bluetooth.library.search.response.SearchResponse (written from the app's callers).
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * Stand-in for BluetoothKit's SearchResponse: each device found by a scan, then the end of the scan (main thread).
 */
public interface SearchResponse {
    void onDeviceFounded(SearchResult device);

    void onSearchStopped();
}
