package com.dalralio.music1.utils.player;

import Bean.MusicVo_Entity;

/**
 * 播放状态改变监听者(播放界面)
 */
public interface OnMusicPlayChangeLisener {
    // 开始播放新的歌曲
    void playingobj(MusicVo_Entity itemvo);

    // 播放进度: Allprogress 总时长(毫秒), progress 已播放比例 0-1
    void playprogress(int Allprogress, double progress);

    void playStart();

    void playPause();
}
