/*
 * Holds the mutable state of one download: DownloadManager and its callback write it, and the row
 * bound through viewHolder reads it.
 */
package download;

import org.xutils.common.Callback;

/**
 * 一个下载任务的信息: 状态与进度(百分比)
 */
public class DownloadInfo {
    String url;
    String label;// 歌曲id
    String fileSavePath;
    DownloadState state = DownloadState.WAITING;
    int progress;// 0-100
    DownloadViewHolder viewHolder;// 显示该任务进度的列表行
    Callback.Cancelable cancelable;

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
