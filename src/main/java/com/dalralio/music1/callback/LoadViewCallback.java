/*
 * Asks the view to try its load again, for example after a failure.
 */
package com.dalralio.music1.callback;

public interface LoadViewCallback {
    public void loadAgain();
}
