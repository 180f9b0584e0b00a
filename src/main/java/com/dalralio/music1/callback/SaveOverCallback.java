/*
 * Signals that a save has finished; no data is passed back.
 */
package com.dalralio.music1.callback;

public interface SaveOverCallback {
    void saveOver();
}
