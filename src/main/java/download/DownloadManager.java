/*
 * Runs song downloads through xUtils' x.http(), with each download keyed by its song id (the
 * label) in one in-memory map owned by a lazily created singleton. startDownload reuses the map
 * entry for a label and restarts it unless a request is already waiting or running.
 * DownloadCallback writes each xUtils event into that shared DownloadInfo and then forwards it to
 * whichever DownloadViewHolder currently shows it. removeDownload cancels a request that is still
 * active and drops the entry from the map.
 */
package download;

import Bean.MusicVo_Entity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 歌曲下载管理: 以歌曲id为标识, 下载进度回调到对应的列表行(主线程)
 */
public final class DownloadManager {
    private static DownloadManager instance;

    private final Map<String, DownloadInfo> downloadInfoMap = new HashMap<String, DownloadInfo>();

    private DownloadManager() {
    }

    /**
     * The method is synchronized, which guards only the creation of the instance; the map itself
     * has no locking.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    // 歌曲正在进行(或未移除)的下载任务, 没有时返回null
    public DownloadInfo getDownloadInfo(MusicVo_Entity item) {
        if (item == null) {
            return null;
        }
        // The lookup uses getMusicId(), so it finds an entry only when that id equals the label
        // that was passed to startDownload for the same song.
        return downloadInfoMap.get(item.getMusicId());
    }

    public void startDownload(String url, String label, String savePath, boolean autoResume, boolean autoRename,
                              DownloadViewHolder viewHolder) {
        DownloadInfo downloadInfo = downloadInfoMap.get(label);
        // A WAITING or STARTED entry means a request is still in flight, so no second request is
        // opened; only the row is rebound.
        if (downloadInfo != null
                && (downloadInfo.state == DownloadState.WAITING || downloadInfo.state == DownloadState.STARTED)) {
            // 已在下载中, 只换显示的行
            if (viewHolder != null) {
                viewHolder.update(downloadInfo);
            }
            return;
        }
        // FINISHED, STOPPED and ERROR entries are reset in place rather than replaced, so the same
        // object keeps serving that label.
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfoMap.put(label, downloadInfo);
        }
        downloadInfo.url = url;
        downloadInfo.label = label;
        downloadInfo.fileSavePath = savePath;
        // The state and progress are reset before the request starts; without this, a finished
        // entry would keep showing 100 until the first onLoading call.
        downloadInfo.state = DownloadState.WAITING;
        downloadInfo.progress = 0;
        if (viewHolder != null) {
            viewHolder.update(downloadInfo);
        }

        // The parent folder is created first because the save path may point into a folder that
        // does not exist yet; a path with no parent folder is left as it is.
        File dir = new File(savePath).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        // The Cancelable is kept so that removeDownload can stop this request, and the callback
        // holds this same DownloadInfo, so its events update this entry.
        downloadInfo.cancelable = x.http().get(params, new DownloadCallback(downloadInfo));
    }

    // 移除下载任务, 未完成的下载会被取消
    public void removeDownload(DownloadInfo downloadInfo, MusicVo_Entity item) {
        if (downloadInfo == null) {
            return;
        }
        // Only a request still in flight is cancelled; for finished, stopped or failed entries the
        // cancel step is skipped.
        if (downloadInfo.cancelable != null
                && (downloadInfo.state == DownloadState.WAITING || downloadInfo.state == DownloadState.STARTED)) {
            downloadInfo.cancelable.cancel();
        }
        // The key comes from the song when one is given, otherwise from the entry's own label. The
        // identity check stops an old DownloadInfo from removing a newer entry that uses the same
        // key.
        String label = item != null ? item.getMusicId() : downloadInfo.label;
        if (downloadInfoMap.get(label) == downloadInfo) {
            downloadInfoMap.remove(label);
        }
    }

    // 更新任务状态, 再通知当前显示它的行
    private static class DownloadCallback implements Callback.ProgressCallback<File> {
        private final DownloadInfo downloadInfo;

        DownloadCallback(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void onWaiting() {
            downloadInfo.state = DownloadState.WAITING;
            if (downloadInfo.viewHolder != null) {
                downloadInfo.viewHolder.onWaiting();
            }
        }

        @Override
        public void onStarted() {
            downloadInfo.state = DownloadState.STARTED;
            if (downloadInfo.viewHolder != null) {
                downloadInfo.viewHolder.onStarted();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // When isDownloading is false the progress is for an upload, so it is ignored here.
            if (!isDownloading) {
                return;
            }
            downloadInfo.state = DownloadState.STARTED;
            // Progress is a whole percent, and a total of 0 or less (unknown length) counts as 0.
            // For example, 3,000,000 of 4,000,000 bytes gives 300,000,000 / 4,000,000 = 75. The
            // multiplication runs in long, so large files do not overflow before the cast.
            downloadInfo.progress = total > 0 ? (int) (current * 100 / total) : 0;
            if (downloadInfo.viewHolder != null) {
                downloadInfo.viewHolder.onLoading(total, current);
            }
        }

        @Override
        public void onSuccess(File result) {
            downloadInfo.state = DownloadState.FINISHED;
            // Progress is set to 100 even if the last onLoading call reported less.
            downloadInfo.progress = 100;
            if (downloadInfo.viewHolder != null) {
                downloadInfo.viewHolder.onSuccess(result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            downloadInfo.state = DownloadState.ERROR;
            if (downloadInfo.viewHolder != null) {
                downloadInfo.viewHolder.onError(ex, isOnCallback);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // A cancel made by removeDownload ends up here as STOPPED, a state that startDownload
            // treats as restartable.
            downloadInfo.state = DownloadState.STOPPED;
            if (downloadInfo.viewHolder != null) {
                downloadInfo.viewHolder.onCancelled(cex);
            }
        }

        /**
         * Nothing is done here, because the end state was already set in onSuccess, onError or
         * onCancelled.
         */
        @Override
        public void onFinished() {
        }
    }
}
