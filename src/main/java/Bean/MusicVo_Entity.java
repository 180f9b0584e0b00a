/*
 * Music track that is also an xUtils database table row. The Column-annotated fields are the
 * stored columns; playState, totalProgress, size and the cover bytes have no annotation and are
 * in-memory only. Server fields are read-only here, while insertDate and the playback fields are
 * set by callers. getPath maps each track to one mp3 file named by its id.
 */
package Bean;

import com.dalralio.music1.utils.StringUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

import constants.Constants;

/**
 * 音乐实体: 服务器歌曲列表的条目, 也是本地已下载歌曲的数据库表
 */
@Table(name = "MusicVo_Entity")
public class MusicVo_Entity implements Serializable {
    @Column(name = "musicId", isId = true, autoGen = false)
    private String musicId;
    @Column(name = "name")
    private String name;
    @Column(name = "singer")
    private String singer;
    @Column(name = "image")
    private String image;// 封面地址
    @Column(name = "url")
    private String url;// 歌曲下载地址
    @Column(name = "hits")
    private int hits;// 使用人数
    @Column(name = "duration")
    private int duration;// 时长, 单位秒
    @Column(name = "insertDate")
    private long insertDate;// 加入本地的时间

    /**
     * Starts as an empty string, so it is not null unless a caller sets null.
     */
    private String playState = "";
    /**
     * Unlike duration, which is in seconds, this value is in milliseconds.
     */
    private int totalProgress;// 时长, 单位毫秒(由mp3文件读取)
    private long size;
    private byte[] imgByteArray;

    public String getMusicId() {
        return musicId;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public int getHits() {
        return hits;
    }

    // 时长文字, 如 03:25
    public String getDurationDes() {
        // duration is in seconds and is multiplied into milliseconds first, e.g. 205 seconds
        // passes 205000, which the comment's format shows as 03:25.
        return StringUtils.GetsongTime(duration * 1000);
    }

    // 本地mp3路径: 下载目录/歌曲id.mp3
    public String getPath() {
        // The path is built from Constants.SDCARD plus a fixed xUtils subfolder. Nothing here
        // creates the folder or checks that the file exists.
        return Constants.SDCARD + "/xUtils/" + musicId + ".mp3";
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }

    public int getTotalProgress() {
        return totalProgress;
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public byte[] getImgByteArray() {
        return imgByteArray;
    }

    public void setImgByteArray(byte[] imgByteArray) {
        this.imgByteArray = imgByteArray;
    }
}
