/*
 * Retry or cancel for a download row, given its position and file id.
 */
package com.dalralio.music1.callback;

public interface DownLoadItemCallback {
    public void downLoadAgain(int position,String fileId);

    public void cancleDownLoad(int position,String fileId);
}
