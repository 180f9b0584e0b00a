/*
 * WAITING and STARTED count as in flight; the other states allow a restart.
 */
package download;

/**
 * 下载状态
 */
public enum DownloadState {
    WAITING, STARTED, FINISHED, STOPPED, ERROR
}
