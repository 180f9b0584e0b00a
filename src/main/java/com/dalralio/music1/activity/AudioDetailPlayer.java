/*
 * Plays a CBT chapter's audio. onCreate shows the title and description, sends the read mark
 * through ArticleDetailActivity3.RequestCBTRead, then downloads the audio into the cache
 * directory. On success, play pauses the music service and hands the file to the shared
 * AudioPlayer2 singleton. It registers this screen's callback, which resets the button when
 * playback ends or fails. The play button does nothing until audioPath is set. onDestroy cancels
 * the download, detaches the callback and stops the player.
 */
package com.dalralio.music1.activity;

import Bean.Article_CBT_Entity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.utils.player.AudioPlayer2;
import com.dalralio.music1.utils.player.AudioPlayerCallback;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * CBT章节(行为治疗)音频播放: 下载章节音频后用 AudioPlayer2 播放, 并通知服务器本章已读
 */
public class AudioDetailPlayer extends BaseActivity {
    private TopBarView top_bar;
    private TextView textview_des;
    private ImageView imageview_play;

    private Article_CBT_Entity article;
    /**
     * playOrPause uses this value as its ready check: null means the download has not succeeded.
     */
    private String audioPath = null;//下载到本地的音频文件
    /**
     * Set by downloadAudio during onCreate, so onDestroy can cancel it.
     */
    private Callback.Cancelable download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_detail_player);
        article = (Article_CBT_Entity) getIntent().getSerializableExtra("Article");

        top_bar = (TopBarView) findViewById(R.id.top_view);
        top_bar.setTitle(StringUtils.getStringValueEx(article.getArticle().getTitle()));
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.setLeftImgVListener(v -> finishActivity());

        textview_des = (TextView) findViewById(R.id.textview_des);
        textview_des.setText(StringUtils.getStringValueEx(article.getArticle().getDescription()));
        imageview_play = (ImageView) findViewById(R.id.imageview_play);
        imageview_play.setOnClickListener(v -> playOrPause());

        // The read mark is sent on opening, before the audio has downloaded or played.
        ArticleDetailActivity3.RequestCBTRead(this, article);
        downloadAudio();
    }

    @Override
    protected void onDestroy() {
        // Stops an unfinished download, so onSuccess cannot start playback after the screen is
        // gone.
        download.cancel();
        // The callback is cleared before stop, so nothing the player reports from then on reaches
        // this screen's views.
        AudioPlayer2.getInstance().setAudioPlayerCallback(null);
        AudioPlayer2.getInstance().stop();
        super.onDestroy();
    }

    /*下载章节音频, 完成后开始播放*/
    private void downloadAudio() {
        RequestParams params = new RequestParams(article.getArticle().getUrl());
        // Each chapter maps to one fixed cache file, cbt_<articleId>.mp3.
        params.setSaveFilePath(new File(getCacheDir(), "cbt_" + article.getArticle().getArticleId() + ".mp3").getPath());
        download = x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                audioPath = result.getPath();
                play();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // After a failure audioPath stays null, so the play button stays inert.
                RxToast.error(AudioDetailPlayer.this, "音频加载失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Pauses the music service first so two players do not sound at once, then plays audioPath and
     * shows the pause icon.
     */
    private void play() {
        /*暂停音乐播放*/
        MusicService mService = MyApplication.getInstance().getplayService();
        if (mService != null && mService.GetIsPlayIng())
            mService.pause();

        // The callback is attached before play, so an end or failure during this playback is
        // reported.
        AudioPlayer2.getInstance().setAudioPlayerCallback(playerCallback);
        AudioPlayer2.getInstance().play(audioPath);
        imageview_play.setImageResource(R.drawable.play_music_pause);
    }

    /**
     * Branches on AudioPlayer2's play state: 1 pauses, 2 resumes, and any other value calls play
     * again, e.g. after playOver.
     */
    private void playOrPause() {
        if (audioPath == null)
            return;
        AudioPlayer2 player = AudioPlayer2.getInstance();
        if (player.getPlayState() == 1) {
            player.pause();
            imageview_play.setImageResource(R.drawable.play_music_play);
        } else if (player.getPlayState() == 2) {
            player.PlayContinue();
            imageview_play.setImageResource(R.drawable.play_music_pause);
        } else {
            play();
        }
    }

    /**
     * Both outcomes reset the button to the play icon, so the next tap goes back through
     * playOrPause.
     */
    private AudioPlayerCallback playerCallback = new AudioPlayerCallback() {
        @Override
        public void playOver() {
            imageview_play.setImageResource(R.drawable.play_music_play);
        }

        @Override
        public void playFail() {
            imageview_play.setImageResource(R.drawable.play_music_play);
            RxToast.error(AudioDetailPlayer.this, "播放失败!", Toast.LENGTH_SHORT, true).show();
        }
    };
}
