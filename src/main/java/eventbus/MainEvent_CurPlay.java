/*
 * Event that carries what changed in playback. Each setter returns this, so one event can be built
 * in a single chain and then posted. playState starts out non-null, while the track and the play
 * log result stay null unless they are set.
 */
package eventbus;

import Bean.MusicVo_Entity;
import Bean.PlayLogVo_Entity_Result;

/**
 * 当前播放状态变化: 曲目, 播放状态 ("", "playStart", "playPause", "stop") 和播放时长上报的结果
 */
public class MainEvent_CurPlay extends Event {
    private MusicVo_Entity musicVo_entity;
    private String playState = "";
    private PlayLogVo_Entity_Result playLogVo_entity_result;

    public MainEvent_CurPlay(String msg, int what) {
        super(msg, what);
    }

    public MusicVo_Entity getMusicVo_entity() {
        return musicVo_entity;
    }

    public MainEvent_CurPlay setMusicVo_entity(MusicVo_Entity musicVo_entity) {
        this.musicVo_entity = musicVo_entity;
        return this;
    }

    public String getPlayState() {
        return playState;
    }

    /**
     * This returns this so calls can be chained; it does not check the text against the listed
     * states.
     */
    public MainEvent_CurPlay setPlayState(String playState) {
        this.playState = playState;
        return this;
    }

    public PlayLogVo_Entity_Result getPlayLogVo_entity_result() {
        return playLogVo_entity_result;
    }

    public MainEvent_CurPlay setPlayLogVo_entity_result(PlayLogVo_Entity_Result playLogVo_entity_result) {
        this.playLogVo_entity_result = playLogVo_entity_result;
        return this;
    }
}
