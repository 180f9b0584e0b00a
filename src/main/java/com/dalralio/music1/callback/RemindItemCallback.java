/*
 * Asks for the reminder at the given list position to be deleted.
 */
package com.dalralio.music1.callback;

public interface RemindItemCallback {
    public void deleteRemind(int position);
}
