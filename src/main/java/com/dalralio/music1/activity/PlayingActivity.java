/*
 * Drives the now-playing screen for the shared music service. On every resume it pulls the track
 * name, duration, position, cover art, play state and play mode from the service, and afterwards a
 * change callback the service calls on track change, progress, start and pause keeps them current.
 * Play/pause, previous/next, seeking, cycling the play mode, opening the play list popup and
 * choosing a timed close are all forwarded to the service held in mMusicService. The callback is
 * registered in onCreate, and null is passed to the same setter in onDestroy. A separate control
 * toggles a stimulation feature on the main activity, but first asks the user to connect Bluetooth
 * when no device is connected.
 */
package com.dalralio.music1.activity;

import Bean.MusicVo_Entity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.dialog.CustomDialog;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.ImageUtils;
import com.dalralio.music1.utils.LocalDisplay;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.utils.player.OnMusicPlayChangeLisener;
import com.dalralio.music1.widget.PlayListPopupWindow;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

public class PlayingActivity extends BaseActivity {
    private TopBarView top_bar;
    private TextView timeTextView, allTimeTextView, musicName;
    private ImageView startButton, imageview_diskface, imageview_up, imageview_next;
    private ImageView imageview_bofanglist,imageview_dianliukongzhi;
    private TextView textview_bofanglist,textview_dianliukongzhi;
    private TextView textview_jiarugedan,textview_xuanzhegedan;
    private SeekBar seekBar;
    private RelativeLayout relativeLayout_play_round;
    /**
     * Holds this activity; used as the context for the empty-playlist toast.
     */
    private Context context;
    /**
     * Taken from the application once in onCreate and may be null, so every handler checks it
     * first; only the play button tries to fetch it again.
     */
    private MusicService mMusicService;
    /**
     * Created lazily on the first play-list click and then reused, with setData refreshing its
     * contents on later opens.
     */
    private PlayListPopupWindow mPlayListPopupWindow;
    /**
     * Built in initRotateAnimation from initView, so it exists before onResume or any service
     * callback touches it.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Shared by the stimulation icon and its label. It does nothing while the main activity
     * instance is absent, and it shows a connect prompt instead of toggling while Bluetooth is
     * disconnected.
     */
    private View.OnClickListener dianLiuCiJi = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MainActivity.getMainActivity() == null)
                return;
            if (!MainActivity.getMainActivity().isBlueToothConnected()) {
                String deviceName = getString(R.string.msg_bt_unbind);
                if (!MainActivity.getMainActivity().isBlueToothConnected())
                    deviceName = getString(R.string.msg_not_connected);
                CustomDialog.Builder builder = new CustomDialog.Builder(PlayingActivity.this);
                builder.setTitle("提示");
                builder.setMessage("设备未连接，是否连接？");
                // Confirming opens the Bluetooth connection screen with a slide-in-from-right
                // transition.
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(PlayingActivity.this, com.inuker.bluetooth.MainActivity.class));
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });
                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog customDialog = builder.create();
                builder.setMessageGravity();
                // Not cancelable, so back or an outside touch cannot close it; the user must pick
                // one of the two buttons.
                customDialog.setCancelable(false);
                customDialog.show();
                // Returning here keeps the stimulation from being toggled while no device is
                // connected.
                return;
            }
            if (MainActivity.getMainActivity() != null)
                MainActivity.getMainActivity().onSwitchClicked();
            // Re-reads the running flag after the toggle so the label matches the new state.
            updateBlutToolthUICtlState();
        }
    };
    /**
     * Registered with the service in onCreate; each method writes straight into the views bound by
     * initView.
     */
    private OnMusicPlayChangeLisener musicCallback = new OnMusicPlayChangeLisener() {

        @Override
        public void playingobj(MusicVo_Entity itemvo) {
            if (itemvo != null) {
                //set all info
                musicName.setText(itemvo.getName());
                //set all time
                String totaltime = null;
                // A zero total means the duration is unknown, so the label shows 00:00 and the bar
                // gets a placeholder max of 10000 so it still has a nonzero range.
                if (itemvo.getTotalProgress() != 0) {
                    totaltime = StringUtils
                            .GetsongTime(itemvo.getTotalProgress());
                    allTimeTextView.setText(totaltime);
                    seekBar.setMax(itemvo.getTotalProgress());
                } else {
                    allTimeTextView.setText("00:00");
                    seekBar.setMax(10000);
                }
                //set play time
                timeTextView.setText("00:00");
                // A newly reported track starts from the beginning, so the elapsed label and the
                // bar are reset.
                seekBar.setProgress(0);
                //set image
                Bitmap bitmap;

                byte[] bytes = itemvo.getImgByteArray();
                if (bytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The cover bytes are decoded and rounded; the placeholder drawable is used
                    // when there are no bytes or rounding yields null.
                    bitmap = ImageUtils.toRoundBitmap(bitmap);
                    if (bitmap != null) {
                        imageview_diskface.setImageBitmap(bitmap);
                    } else {
                        imageview_diskface.setImageResource(R.drawable.play_backgroud);
                    }
                } else {
                    imageview_diskface.setImageResource(R.drawable.play_backgroud);
                }

                startButton.setBackgroundResource(R.drawable.play_music_pause);
                rotateAnimation.startNow();
            }
        }

        @Override
        public void playprogress(int Allprogress, double progress) {
            // With a zero total there is no duration to scale against, so the display is left as
            // it is.
            if (Allprogress == 0)
                return;

            // progress is a fraction of the track, e.g. 0.25 with Allprogress 240000 gives 60000,
            // which feeds both the time label and the bar, in the same units as the max set in
            // playingobj.
            int playedtime = (int) (progress * Allprogress);
            String playedTimeText = StringUtils.GetsongTime(playedtime);
            timeTextView.setText(playedTimeText);
            seekBar.setProgress(playedtime);
        }

        @Override
        public void playStart() {
            startButton.setBackgroundResource(R.drawable.play_music_pause);
            // Attaches the animation to the cover view and then restarts it from the current time
            // so the disc resumes spinning.
            imageview_diskface.startAnimation(rotateAnimation);
            rotateAnimation.startNow();
        }

        @Override
        public void playPause() {
            startButton.setBackgroundResource(R.drawable.play_music_play);
            rotateAnimation.cancel();
        }
    };

    /**
     * Reads the static running flag of the stimulation fragment: the label shows the pause text
     * while it runs and the start text otherwise.
     */
    private void updateBlutToolthUICtlState() {
        if (IndExelecStimFragment.mRunning) {
            textview_dianliukongzhi.setText(R.string.btn_pause);
        } else {
            textview_dianliukongzhi.setText(R.string.btn_start);
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.playing_music);
        context = this;
        if (MainActivity.getMainActivity() == null) {
            finishActivity();
        }
        initView();
        // If the service is null here, initPlayerView returns early and most controls do nothing
        // until the screen is recreated.
        mMusicService = MyApplication.getInstance().getplayService();
        if (mMusicService != null)
            mMusicService.SetMusicPlayChangeLisener(musicCallback);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume because the track, position or mode may have changed while the
        // screen was hidden.
        initPlayerView();
    }

    /**
     * Unlike playingobj, this leaves the duration and position untouched when they are unknown or
     * zero, keeping whatever the views already show.
     */
    public void initPlayerView() {
        if (mMusicService == null)
            return;

        musicName.setText(mMusicService.Getthisplay_songname());
        Boolean isplaying = mMusicService.GetIsPlayIng();
        if (isplaying) {
            startButton.setBackgroundResource(R.drawable.play_music_pause);
            rotateAnimation.startNow();
        } else {
            startButton.setBackgroundResource(R.drawable.play_music_play);
            rotateAnimation.cancel();
        }
        //set all time
        String totaltime = null;
        MusicVo_Entity itemvo = mMusicService.GetPlayIngItem();
        if (itemvo != null && itemvo.getTotalProgress() != 0) {
            totaltime = StringUtils.GetsongTime(itemvo
                    .getTotalProgress());
            allTimeTextView.setText(totaltime);
            seekBar.setMax(itemvo.getTotalProgress());
        }
        //set play time
        double present = mMusicService.getPercentCurrentPlay();
        // Position is only shown when the service reports a nonzero fraction and a known duration,
        // e.g. 0.5 of 200000 gives 100000.
        if (present != 0.0 && itemvo != null && itemvo.getTotalProgress() != 0) {
            int playedtime = (int) (present * itemvo.getTotalProgress());
            String playedTimeText = StringUtils.GetsongTime(playedtime);
            timeTextView.setText(playedTimeText);
            seekBar.setProgress(playedtime);
        }
        //set image
        boolean ishave = false;
        if (itemvo != null) {
            byte[] bytes = itemvo.getImgByteArray();
            if (bytes != null) {
                Bitmap btp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                btp = ImageUtils.toRoundBitmap(btp);
                if (btp != null) {
                    imageview_diskface.setImageBitmap(btp);
                    ishave = true;
                }
            }
        }
        if (!ishave) {
            imageview_diskface.setImageResource(R.drawable.play_backgroud);
        }
        //set mode
        if (mMusicService.getNow_mode() == MusicService.MODE_sunsu) {
            top_bar.getIv_right().setImageResource(R.drawable.model_all_repet);
        } else if (mMusicService.getNow_mode() == MusicService.MODE_suiji) {
            top_bar.getIv_right().setImageResource(R.drawable.model_random);
        } else if (mMusicService.getNow_mode() == MusicService.MODE_danqu) {
            top_bar.getIv_right().setImageResource(R.drawable.model_one_repet);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the timed-close screen is applied: the long extra
        // "current_model", defaulting to 0, is passed to setTimeClose.
        if (requestCode == ActivityJumpManager.requestCode_to_timeclose && resultCode == ActivityJumpManager.resultCode_ok && mMusicService != null)
            mMusicService.setTimeClose(data.getLongExtra("current_model", 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getInstance() == null)
            return;
        if (MyApplication.getInstance().getplayService() == null)
            return;
        // Goes through the application rather than the mMusicService field, so the listener is
        // cleared on the current service even when the field was never set.
        MyApplication.getInstance().getplayService()
                .SetMusicPlayChangeLisener(null);
    }

    /**
     * Binds the views, sets fixed labels and wires every listener. It ends by building the
     * rotation and setting the stimulation label, which later code relies on.
     */
    private void initView() {
        top_bar = (TopBarView) findViewById(R.id.top_view);

        relativeLayout_play_round = (RelativeLayout) findViewById(R.id.relativeLayout_play_round);
        textview_bofanglist = (TextView) findViewById(R.id.textview_bofanglist);
        timeTextView = (TextView) findViewById(R.id.time);
        allTimeTextView = (TextView) findViewById(R.id.allTime);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        musicName = (TextView) findViewById(R.id.musicName);
        imageview_diskface = (ImageView) findViewById(R.id.imageview_diskface);
        imageview_up = (ImageView) findViewById(R.id.imageview_up);
        imageview_next = (ImageView) findViewById(R.id.imageview_next);
        startButton = (ImageView) findViewById(R.id.startButton);
        imageview_bofanglist = (ImageView) findViewById(R.id.imageview_bofanglist);
        textview_bofanglist = (TextView) findViewById(R.id.textview_bofanglist);
        imageview_dianliukongzhi = (ImageView) findViewById(R.id.imageview_dianliukongzhi);
        textview_dianliukongzhi = (TextView) findViewById(R.id.textview_dianliukongzhi);
        textview_jiarugedan = (TextView) findViewById(R.id.textview_jiarugedan);
        textview_xuanzhegedan = (TextView) findViewById(R.id.textview_xuanzhegedan);
        textview_bofanglist.setText("播放列表");
        textview_dianliukongzhi.setText("电流控制");
        textview_jiarugedan.setText("加入歌单");
        textview_xuanzhegedan.setText("选择歌单");
        // Raises the play-round layout above its siblings so it is drawn on top of overlapping
        // views.
        relativeLayout_play_round.bringToFront();
        imageview_dianliukongzhi.setOnClickListener(dianLiuCiJi);
        textview_dianliukongzhi.setOnClickListener(dianLiuCiJi);
        startButton.setOnClickListener(new startPlayListener());
        imageview_next.setOnClickListener(new nextPlayListener());
        imageview_up.setOnClickListener(new upPlayListener());
        top_bar.setTitle("音乐治疗");
        top_bar.getIv_left().setImageResource(R.drawable.back1);
        top_bar.setBackgroundColor(Color.TRANSPARENT);
        top_bar.getTv_tital().setTextColor(Color.rgb(0, 0, 0));
        top_bar.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.getIv_right().setVisibility(View.VISIBLE);
        // Makes the mode icon a 25dp square, aligned right and centred vertically with a 10dp
        // right margin.
        int size = LocalDisplay.dip2px(mContext,25);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        int p = LocalDisplay.dip2px(mContext,10);
        lp.setMargins(0, 0, p, 0);
        top_bar.getIv_right().setVisibility(View.VISIBLE);
        top_bar.getIv_right().setLayoutParams(lp);
        top_bar.getIv_right().setOnClickListener(new modeListener());
        top_bar.getTv_right().setText("定时关闭");
        top_bar.getTv_right().setVisibility(View.VISIBLE);
        top_bar.setRightTxtVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the timed-close screen with the service's current value; the chosen value
                // returns through onActivityResult.
                if (mMusicService != null)
                    ActivityJumpManager.toTimeCloseActivity(PlayingActivity.this, mMusicService.getTimeClose(), ActivityJumpManager.requestCode_to_timeclose);
            }
        });
        imageview_bofanglist.setOnClickListener(new toMusicListListener());
        textview_bofanglist.setOnClickListener(new toMusicListListener());
        seekBar.setOnSeekBarChangeListener(new seekBarListener());
        initRotateAnimation();
        updateBlutToolthUICtlState();
    }

    private void initRotateAnimation() {
        rotateAnimation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn takes 3600 ms; with linear interpolation and infinite repeats the disc
        // spins at constant speed.
        rotateAnimation.setDuration(60 * 60);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        imageview_diskface.setAnimation(rotateAnimation);
    }

    /**
     * Acts only when the user releases the thumb; live drags do not seek.
     */
    class seekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            if (mMusicService == null)
                return;

            // Converts the bar to a fraction, e.g. 30000 of max 120000 gives 0.25. After the seek,
            // the bar is reset from the service's reported fraction so it shows where playback
            // actually is.
            double changeleft = (arg0.getProgress()) / ((double) arg0.getMax());
            mMusicService.setSeekToLocal(changeleft);
            changeleft = mMusicService.getPercentCurrentPlay();
            arg0.setProgress((int) (arg0.getMax() * changeleft));
        }

    }

    /**
     * Shows the play list popup only when the service has a non-empty list, and a toast when the
     * list is empty.
     */
    class toMusicListListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMusicService == null)
                return;
            if (mMusicService.Getplaylist() == null)
                return;
            if (mMusicService.Getplaylist().size() != 0) {
                if (mPlayListPopupWindow == null) {
                    mPlayListPopupWindow = new PlayListPopupWindow(PlayingActivity.this);
                } else
                    mPlayListPopupWindow.setData();
                // The left icon only supplies the window to attach to; the gravity places the
                // popup at the bottom centre.
                mPlayListPopupWindow.showAtLocation(top_bar.getIv_left(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                Toast.makeText(context, R.string.no_playingList, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Each click moves the service one step through the three modes, updates the icon and shows a
     * toast naming the new mode.
     */
    class modeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMusicService == null) {
                return;
            }

            // cycle: 1 all repeat -> 2 random -> 3 single repeat -> 1
            if (mMusicService.getNow_mode() == MusicService.MODE_sunsu) {
                mMusicService.setNow_mode(MusicService.MODE_suiji);
                top_bar.getIv_right().setImageResource(R.drawable.model_random);
                RxToast.error(PlayingActivity.this, "随机播放", Toast.LENGTH_SHORT, true).show();
            } else if (mMusicService.getNow_mode() == MusicService.MODE_suiji) {
                mMusicService.setNow_mode(MusicService.MODE_danqu);
                top_bar.getIv_right().setImageResource(R.drawable.model_one_repet);
                RxToast.error(PlayingActivity.this, "单曲循环", Toast.LENGTH_SHORT, true).show();
            } else if (mMusicService.getNow_mode() == MusicService.MODE_danqu) {
                mMusicService.setNow_mode(MusicService.MODE_sunsu);
                top_bar.getIv_right().setImageResource(R.drawable.model_all_repet);
                RxToast.error(PlayingActivity.this, "顺序播放", Toast.LENGTH_SHORT, true).show();
            }
        }

    }

    class upPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMusicService == null) {
                return;
            }
            // Passes the click to the service's previous-track call; any UI change arrives through
            // the callback.
            mMusicService.Toon();
        }

    }

    class nextPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMusicService == null) {
                return;
            }
            // Passes the click to the service's next-track call; the callback then reports the new
            // track.
            mMusicService.Tonext();
        }

    }

    /**
     * Tries to fetch the service again if it is missing. State 1 pauses, state 2 resumes, and any
     * other state asks the user to pick a song.
     */
    class startPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMusicService == null) {
                mMusicService = MyApplication.getInstance().getplayService();
                if (mMusicService == null) {
                    RxToast.error(getApplicationContext(), "获取音乐服务失败，请尝试重新播放!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
            }
            int status = mMusicService.getPlayState();
            if (status == 1) {
                mMusicService.pause();
            } else if (status == 2) {
                mMusicService.playContinue();
            } else {
                RxToast.warning(getApplicationContext(), "请选择播放歌曲!", Toast.LENGTH_SHORT, true).show();
            }
        }

    }
}
