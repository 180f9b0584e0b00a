/*
 * Base class for a list row that shows one download. Binding a DownloadInfo, in the constructor or
 * in update, points its viewHolder back at this row, so DownloadCallback events reach whichever
 * row bound it last. Subclasses implement the six event methods.
 */
package download;

import android.view.View;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * 显示下载进度的列表行, 子类的 @ViewInject / @Event 在构造时注入
 */
public abstract class DownloadViewHolder {
    protected DownloadInfo downloadInfo;

    public DownloadViewHolder(View view, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        if (downloadInfo != null) {
            downloadInfo.viewHolder = this;// 正在进行的下载改由这一行显示
        }
        x.view().inject(this, view);
    }

    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // Unlike the constructor, this method has no null check, so downloadInfo must not be null
        // here.
        downloadInfo.viewHolder = this;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
