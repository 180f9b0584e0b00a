/*
 * Plays a local MP3 file through one shared AudioTrack, decoding frames with the JLayer decoder on
 * a dedicated HandlerThread and optionally cutting a chosen frequency band out of each stereo
 * channel with notch filters. play() builds a MusicRunnable that opens the file and posts it to
 * the worker handler. Its playRun loop reads a frame, decodes it to 16-bit PCM, filters it, writes
 * it to the track and advances the byte counter that progress and seeking use. The main thread and
 * the worker share mPlayState (1 playing, 2 paused, 3 stopped), the filter bands and the volumes.
 * Results return through commonMessageHandler to the registered callbacks, and bands and loudness
 * set before play() or PlayContinue() are applied when playRun starts.
 */
package com.dalralio.music1.utils.player;

import Bean.MusicVo_Entity;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dalralio.music1.MyApplication;

import ddf.minim.effects.NotchFilter;

import eventbus.MainEvent_CurPlay;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.greenrobot.eventbus.EventBus;

public class AudioPlayer {

    private static String TAG="AudioPlayer";
    private static AudioPlayer instance;
    /**
     * Master switch read on every frame: when false, playRun writes unfiltered PCM even if a band
     * is set for a channel.
     */
    public static Boolean isFilter = true;

    private AudioTrack mAudioTrack;
    private AudioManager mAudioManager;
    private MusicRunnable musicRunnable;
    private Handler musicTreadHandler;
    /**
     * Initial rate for the track and the filters; playRun switches both to each frame header's
     * frequency.
     */
    private final int SAMPLE_RATE = 44100;

    /**
     * Whether a band was accepted for each channel; playRun builds and applies that channel's
     * notch filters only when its flag is true.
     */
    private boolean isFilterLeft = false;
    private boolean isFilterRight = false;
    /**
     * Band limits in Hz written by setLeftBandPassHz/setRightBandPassHz; 0/0 means no band, and
     * the init*Filters methods return early on it.
     */
    private int filterLeftStartHz = 0;
    private int filterLeftEndHz = 0;
    private int filterRightStartHz = 0;
    private int filterRightEndHz = 0;
    /**
     * Requested bands wider than this are shrunk to this width around their own centre.
     */
    private final int theMaxCanFilter = 1000;//过滤范围最大HZ数
    private final int oneNotchCanFilter = 300;//超过两个滤波器的时候，一个滤波器的消除HZ数
    /**
     * Bandwidth passed to each NotchFilter; bands starting below 1500 Hz use a tenth of it.
     */
    private final int notchWidth = 1000;//HZ数

    /**
     * Loudness values in 0..80, clamped by setMusicDb; the larger one sets the system stream
     * volume and their ratio sets per-channel gain.
     */
    private int dbLeft = 50;
    private int dbRight = 50;
    private float volumeLeft = 1.0f;
    private float volumeRight = 1.0f;
    /**
     * STREAM_MUSIC index computed as db / audioTotalVolume * max; playRun applies it only when it
     * is above 0.
     */
    private int audioManagerVolume = 0;
    /**
     * Divisor mapping the 0..80 scale to a stream index: with 50 and a maximum of 15, 50 / 145 *
     * 15 = 5.17, truncated to 5.
     */
    private double audioTotalVolume = 145.0;
    private int mPlayState = 3;

    private AudioPlayerProgressCallback mProgressCallback;
    private AudioPlayerCallback audioCallback = null;
    /**
     * Milliseconds summed by playRun across tracks; the getter returns whole seconds and the
     * setter lets a caller reset it.
     */
    private long alreadyPlayingSection = 0;
    private MusicVo_Entity thisplayitem = null;

    private final int what_play_over = 1;
    private final int what_play_pause = 2;
    private final int what_play_error = 3;
    private final int what_update_progress = 4;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance(); that thread must have a Looper.
     */
    private Handler commonMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case what_play_over:
                    System.out.println("AudioPlayerDemo PlayAudioThread complete");
                    if (audioCallback != null) {
                        audioCallback.playOver();
                    }
                    break;
                case what_play_pause:
                    System.out.println("AudioPlayerDemo PlayAudioThread pause");
                    break;
                case what_play_error:
                    System.out.println("AudioPlayerDemo PlayAudioThread error " + (String) msg.obj);
                    if (audioCallback != null) {
                        audioCallback.playFail();
                    }
                    break;
                // Progress loop: each message reports the fraction and reposts itself one second
                // later while mPlayState is 1; playRun sends the first one and removes pending
                // ones when its loop ends.
                case what_update_progress:
                    double percentCurrentPlay = getPercentCurrentPlay();
                    if (mProgressCallback != null) {
                        mProgressCallback.playprogress(percentCurrentPlay);
                    }
                    if (mPlayState == 1) {
                        AudioPlayer.this.commonMessageHandler.sendEmptyMessageDelayed(what_update_progress, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Needs MyApplication.getInstance() to be available; it derives the starting stream index from
     * the default 50 so the first playback is not silent.
     */
    private AudioPlayer() throws Exception {
        createAudioTrack();
        dbLeft = 50;
        dbRight = 50;//默认大小，范围0-80
        mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//AudioManager中最大音量
        // Example: with a stream maximum of 15, 50 / 145.0 * 15 = 5.17, cast to 5.
        audioManagerVolume = (int) (dbLeft/audioTotalVolume*max);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; if the AudioTrack
     * constructor throws, instance stays null and the next call retries.
     */
    public synchronized static AudioPlayer getInstance() throws Exception {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private void createAudioTrack() throws Exception {
        int musicBits = AudioFormat.ENCODING_PCM_16BIT;
        int musicChannel = AudioFormat.CHANNEL_OUT_STEREO;
        int streamType = AudioManager.STREAM_MUSIC;
        int mode = AudioTrack.MODE_STREAM;
        // Minimum buffer for 44100 Hz stereo 16-bit; the track gets four times that, and in stream
        // mode write() blocks until the data fits, which paces the decode loop.
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, musicChannel, musicBits);
        mAudioTrack = new AudioTrack(streamType, SAMPLE_RATE, musicChannel, musicBits, 4 * minBuffer, mode);
    }

    public long getAlreadyPlayingSection() {
        // Milliseconds to whole seconds, truncated: 12,999 gives 12.
        return alreadyPlayingSection / 1000;
    }

    public void setAlreadyPlayingSection(long pPlayingSection) {
        this.alreadyPlayingSection = pPlayingSection;
    }

    public void setAudioPlayerCallback(AudioPlayerCallback callback) {
        audioCallback = callback;
    }

    public void setPlayProgressListener(AudioPlayerProgressCallback callback) {
        mProgressCallback = callback;
    }

    /**
     * 播放
     * @param audioUrl
     */
    public void play(String audioUrl, MusicVo_Entity thisplayitem) {

        // Kept for the EventBus progress events posted from playRun.
        this.thisplayitem = thisplayitem;

        // The worker thread is created once and reused by later calls; release() quits it, and the
        // next play() creates a new one.
        if (musicTreadHandler == null) {
            HandlerThread musicTreadThread = new HandlerThread("musicTreadThread");
            musicTreadThread.start();
            musicTreadHandler = new Handler(musicTreadThread.getLooper());
        }
        // Clearing the flag makes the old loop exit after its current frame, removeCallbacks drops
        // a run that has not started yet, and because the handler runs one task at a time, the
        // posted close runs only after the old playRun returns.
        if (musicRunnable != null) {
            musicRunnable.mThreadRuning = false;
            musicTreadHandler.removeCallbacks(musicRunnable);
            musicTreadHandler.post(musicRunnable::close);//旧曲目停下后关闭其文件流
        }
        // The constructor opens the file on the calling thread; if the file is missing, run()
        // reports an error instead of playing.
        musicRunnable = new MusicRunnable(audioUrl);
        musicRunnable.mThreadRuning = true;
        musicTreadHandler.post(musicRunnable);
    }

    /**
     * Reposts the same runnable, whose bitstream stayed open on pause, so decoding continues from
     * the frame after the last one played; playRun reapplies volume and rebuilds filters.
     */
    public void PlayContinue() {
        if (mPlayState == 2 && musicTreadHandler != null && musicRunnable != null) {//只有暂停后才允许继续
            musicRunnable.mThreadRuning = true;
            musicTreadHandler.post(musicRunnable);
        }
    }

    /**
     * l is a fraction of the file length from 0 to 1; other values are ignored.
     */
    public void SetSeekToLocal(double l) {
       if(musicRunnable!=null)musicRunnable.SetSeekToLocal(l);
    }

    /**
     * Only while playing: the cleared flag makes playRun leave its loop, set state 2 and stop the
     * track, while the stream stays open for PlayContinue().
     */
    public void pause() {
        if (mPlayState == 1 && musicTreadHandler != null && musicRunnable != null) {
            musicRunnable.mThreadRuning = false;
            musicTreadHandler.removeCallbacks(musicRunnable);
        }
    }

    /**
     * State is set to 3 before the flag is cleared so that playRun, on exit, keeps 3 instead of
     * switching to paused; nulling the runnable makes progress read 0 and PlayContinue() do
     * nothing.
     */
    public void stop() {
        mPlayState = 3;
        if (musicRunnable != null) {
            musicRunnable.mThreadRuning = false;
            musicTreadHandler.post(musicRunnable::close);//停下后关闭文件流
        }
        if (musicTreadHandler != null) {
            musicTreadHandler.removeCallbacks(musicRunnable);
            musicRunnable = null;
        }
    }

    /**
     * Same as stop() but also ends the worker thread, so the next play() has to create a fresh
     * thread and handler.
     */
    public void release() {
        mPlayState = 3;
        if (musicRunnable != null) {
            musicRunnable.mThreadRuning = false;
            musicTreadHandler.post(musicRunnable::close);//停下后关闭文件流
        }
        if (musicTreadHandler != null) {
            musicTreadHandler.removeCallbacks(musicRunnable);
            musicTreadHandler.getLooper().quitSafely();//先执行已投递的关闭
            musicTreadHandler = null;
            musicRunnable = null;
        }
    }

    public int getPlayState() {
        return mPlayState;
    }

    public boolean isFilterLeft() {
        return isFilterLeft;
    }

    public boolean isFilterRight() {
        return isFilterRight;
    }

    public void setNoFilterLeft() {
        isFilterLeft = false;
    }

    public void setNoFilterRight() {
        isFilterRight = false;
    }

    /**
     * 设置过滤频率
     * 范围最大为1000，如果超出范围，则按中间算
     *
     * @param startL
     * @param endL
     * @param startR
     * @param endR
     */
    public void setNotchFilterHz(int startL, int endL, int startR, int endR) {
        // Each side returns whether a band was accepted; a rejected side is stored as 0/0 and its
        // filtering is switched off. The new bands take effect at the next start or resume of
        // playRun.
        isFilterLeft = setLeftBandPassHz(startL, endL);
        isFilterRight = setRightBandPassHz(startR, endR);
        int[] left = getFilterLeftRange();
        int[] right = getFilterRightRange();
        System.out.println("AudioPlayerDemo left startHz:" + left[0] + "  endHz:" + left[1]);
        System.out.println("AudioPlayerDemo right startHz:" + right[0] + "  endHz:" + right[1]);
    }

    /**
     * Accepts the band only when end > 0, start >= 0 and end > start. A wider band is recentred to
     * 1000 Hz: 200..2600 has centre 1400 and becomes 900..1900.
     */
    private boolean setLeftBandPassHz(int pLeftstartHz, int pLeftendHz) {
        if (pLeftendHz > 0 && pLeftstartHz >= 0) {
            if(pLeftendHz<=pLeftstartHz){
                filterLeftStartHz = 0;
                filterLeftEndHz = 0;
                return false;
            }else{
                int fenjieNum = pLeftendHz - pLeftstartHz;
                if (fenjieNum > theMaxCanFilter) {
                    double centreHz = pLeftstartHz+fenjieNum/2.0;
                    filterLeftStartHz = (int) (centreHz - theMaxCanFilter / 2.0);
                    filterLeftEndHz = (int) (centreHz + theMaxCanFilter / 2.0);
                } else {
                    filterLeftStartHz = pLeftstartHz;
                    filterLeftEndHz = pLeftendHz;
                }
                return true;
            }
        }else{
            filterLeftStartHz = 0;
            filterLeftEndHz = 0;
            return false;
        }
    }

    /**
     * Same rules as the left side, except that equal start and end pass this check and are stored
     * as given, a zero-width band.
     */
    private boolean setRightBandPassHz(int pRightstartHz, int pRightendHz) {
        if (pRightendHz > 0 && pRightstartHz >= 0) {
            if(pRightendHz<pRightstartHz){
                filterRightStartHz = 0;
                filterRightEndHz = 0;
                return false;
            }else{
                int fenjieNum = pRightendHz - pRightstartHz;
                if (fenjieNum > theMaxCanFilter) {
                    double centreHz = pRightstartHz+fenjieNum/2.0;
                    filterRightStartHz = (int) (centreHz - theMaxCanFilter / 2.0);
                    filterRightEndHz = (int) (centreHz + theMaxCanFilter / 2.0);
                } else {
                    filterRightStartHz = pRightstartHz;
                    filterRightEndHz = pRightendHz;
                }
                return true;
            }
        }else{
            filterRightStartHz = 0;
            filterRightEndHz = 0;
            return false;
        }
    }

    /**
     * A new array on each call, so callers cannot change the stored limits through it.
     */
    public int[] getFilterLeftRange() {
        return new int[]{filterLeftStartHz, filterLeftEndHz};
    }

    public int[] getFilterRightRange() {
        return new int[]{filterRightStartHz, filterRightEndHz};
    }

    /**
     * Clamps both values to 0..80. Example: left 60, right 30 gives volumeLeft 1 and volumeRight
     * 0.5, and with a stream maximum of 15 the index is 60 / 145 * 15 = 6.2, so 6. Applied when
     * playRun next starts.
     */
    public void setMusicDb(int left, int right) {
        if (left <= 0) left = 0;
        if (left > 80) left = 80;
        if (right <= 0) right = 0;
        if (right > 80) right = 80;
        dbLeft = left;
        dbRight = right;
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//AudioManager中最大音量

        // When both are 0 this branch keeps gains at 1 and the index at 0, so playRun leaves the
        // user's system volume alone and no division by zero occurs.
        if (dbLeft == dbRight) {
            volumeLeft = 1f;
            volumeRight = 1f;
            audioManagerVolume = (int) (dbLeft/audioTotalVolume*max);
        } else if (dbLeft > dbRight) {
            volumeLeft = 1f;
            volumeRight = dbRight / (float) dbLeft;
            audioManagerVolume = (int) (dbLeft/audioTotalVolume*max);
        } else {
            volumeLeft = dbLeft / (float) dbRight;
            volumeRight = 1f;
            audioManagerVolume = (int) (dbRight/audioTotalVolume*max);
        }
        System.out.println("AudioPlayerDemo audioManagerVolume:" + audioManagerVolume+"  max:"+max);
        System.out.println("AudioPlayerDemo volumeLeft:" + volumeLeft +"  volumeRight:" +volumeRight);
    }

    public int getLeftDb() {
        return dbLeft;
    }

    public int getRightDb() {
        return dbRight;
    }

    /**
     * 0 when nothing has been played or after stop()/release().
     */
    public double getPercentCurrentPlay() {
        if (musicRunnable != null) {
            return musicRunnable.getPercentCurrentPlay();
        }
        return 0;
    }

    /**
     * One instance per play() call, owning the decoder, the bitstream over a buffered file stream
     * and the per-channel filters. It runs on the worker thread and can be posted again to resume
     * after a pause.
     */
    class MusicRunnable implements Runnable {
        private Decoder mDecoder;
        /**
         * Volatile because the caller thread writes it and the worker loop reads it before each
         * frame.
         */
        public volatile boolean mThreadRuning = true;
        private boolean isPrepare = false;
        private Bitstream bitstream;
        private List<NotchFilter> notchLeftFilters = new ArrayList<NotchFilter>();
        private List<NotchFilter> notchRightFilters = new ArrayList<NotchFilter>();
        private DataOutputStream dos;
        private BufferedInputStream inputStream;  //用这个输入流进行读取
        /**
         * File length and bytes consumed by frames read; their ratio is the progress fraction, and
         * seeking moves currentByte with the stream.
         */
        private long fileTotalByte = 0;
        private long currentByte = 0;
        private boolean isSaveFilterMusic = false;
        /**
         * Filter coefficients depend on this rate, so playRun rebuilds the filters when a frame
         * reports a different one.
         */
        private int sampleRate = SAMPLE_RATE;//本文件的采样率

        /**
         * isPrepare is false when the file does not exist or cannot be opened, and run() then
         * reports an error.
         */
        public MusicRunnable(String musicUrl) {
            this.isPrepare = this.setPlayResource(musicUrl);
        }

        @Override
        public void run() {
            if (isPrepare) {
                playRun();
            } else {
                sendErrorPlayMessage("Prepare Resource error!");
            }
        }

        /**
         * Example: 2,000,000 of 5,000,000 bytes read gives 0.4; the result is clamped to 0..1, and
         * it is 0 before the first frame.
         */
        public double getPercentCurrentPlay() {
            long current = 0;
            double size = fileTotalByte;
            if (currentByte != 0 && fileTotalByte != 0) {
                current = currentByte;
                double rtn = current / size;
                if (rtn < 0) rtn = 0;
                if (rtn > 1) rtn = 1;
                return rtn;
            }
            return 0;
        }

        /**
         * Returns the new byte position, or -1 for an out-of-range fraction, an unopened stream or
         * an I/O error. Forward seeks skip from the current position; backward seeks reset to the
         * mark and skip from the start. Example: 5,000,000 bytes, l = 0.2, current 2,000,000
         * resets and skips 1,000,000.
         */
        public long SetSeekToLocal(double l) {
            if (fileTotalByte != 0 && !(l < 0) && !(l > 1)) {
                if (inputStream == null) {
                    return -1;
                }
                long increase = 0;
                long sTotal = (long) (fileTotalByte * l);
                try {
                    synchronized (inputStream) {//与播放线程读帧互斥
                        if (sTotal > currentByte) {//已经播放量够，直接快进
                            increase = inputStream.skip(sTotal - currentByte);
                            currentByte += increase;
                        } else {//快退要回到开始重走
                            // Returns to the mark set when the file was opened; the mark limit
                            // covers the whole file, so it is still valid here.
                            inputStream.reset();
                            increase = inputStream.skip(sTotal);
                            currentByte = increase;
                        }
                        return currentByte;
                    }
                } catch (IOException e) {
                    System.out.println("AudioPlayerDemo SetSeekToLocal IOException:"+e.toString());
                    e.printStackTrace();
                }
            }
            return -1;
        }

        /**
         * Returns true once the file is open and wrapped; false when it is missing or cannot be
         * opened.
         */
        private boolean setPlayResource(String musicUrl) {
            mDecoder = new Decoder();
            try {

                File file = new File(musicUrl);
                if (!file.exists()) {
                    return false;
                }
                fileTotalByte = file.length();
                currentByte = 0;
                inputStream = new BufferedInputStream(new FileInputStream(file));
                // Read limit equal to the file length keeps the start mark valid however far
                // playback has read, which backward seeking relies on.
                inputStream.mark((int) fileTotalByte); //把文件读取起点标志
                // The decoder reads from the same buffered stream, so a skip or reset on
                // inputStream moves the next frame it reads.
                bitstream = new Bitstream(inputStream);
                // When enabled, prepares a .pcm output file named after the source under the
                // external storage folder, replacing any earlier one.
                if (isSaveFilterMusic) {
                    File pcmFile = null;
                    try {
                        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/music5save/"); //获取外部存储目录
                        path.mkdirs(); //创建文件夹

                        File fileSource1 = new File(musicUrl.trim());
                        String fileName = fileSource1.getName(); //获取文件名
                        pcmFile = new File(path, fileName + ".pcm");
                        if (pcmFile.exists()) {
                            pcmFile.delete();
                        }
                        pcmFile.createNewFile(); //创建文件
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pcmFile)));//写文件准备
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Three cases: a band starting below 1500 Hz gets one narrow notch at its midpoint; a
         * higher band under 300 Hz wide gets one wide notch at its midpoint; wider bands get
         * notches every 300 Hz from start+150. Example 2000..2550: notches at 2150 and 2450, and
         * 550 % 300 = 250 > 240 adds one at 2400.
         */
        private void initLeftFilters() {
            // Cleared first because this runs on every start, resume and rate change; without it
            // filters would pile up.
            notchLeftFilters.clear();
            if (filterLeftStartHz == 0 && filterLeftEndHz == 0) return;
            if (filterLeftStartHz < 1500) {
                int addHz = (filterLeftEndHz - filterLeftStartHz) / 2;
                NotchFilter notch = new NotchFilter(filterLeftStartHz + addHz, notchWidth / 10, sampleRate);
                notchLeftFilters.add(notch);
                System.out.println("AudioPlayerDemo left:" + (filterLeftStartHz + addHz) + " notchWidth:" + (notchWidth / 10));
            } else {
                if (filterLeftEndHz - filterLeftStartHz < 300) {
                    int addHz = (filterLeftEndHz - filterLeftStartHz) / 2;
                    NotchFilter notch = new NotchFilter(filterLeftStartHz + addHz, notchWidth, sampleRate);
                    notchLeftFilters.add(notch);
                    System.out.println("AudioPlayerDemo left:" + (filterLeftStartHz + addHz) + " notchWidth:" + notchWidth);
                } else {
                    int addHz = 150;
                    for (int i = (filterLeftStartHz + addHz); i < filterLeftEndHz; i = i + (addHz * 2)) {
                        NotchFilter notch = new NotchFilter(i, notchWidth, sampleRate);
                        notchLeftFilters.add(notch);
                        System.out.println("AudioPlayerDemo left:" + (i + addHz) + " notchWidth:" + notchWidth);
                    }
                    if ((filterLeftEndHz - filterLeftStartHz) % (addHz * 2) > addHz * 1.6) {//尾部剩余超过240HZ时，在尾部再生成一个过滤器
                        NotchFilter notch = new NotchFilter(filterLeftEndHz - addHz, notchWidth, sampleRate);
                        notchLeftFilters.add(notch);
                        System.out.println("AudioPlayerDemo left:" + (filterLeftEndHz - addHz) + " notchWidth:" + notchWidth);
                    }
                }
            }
        }

        /**
         * Mirrors initLeftFilters for the right band and notchRightFilters. Example 2000..2800:
         * notches at 2150, 2450 and 2750; remainder 800 % 300 = 200 adds none.
         */
        private void initRightFilters() {
            notchRightFilters.clear();
            if (filterRightStartHz == 0 && filterRightEndHz == 0) return;
            if (filterRightStartHz < 1500) {
                int addHz = (filterRightEndHz - filterRightStartHz) / 2;
                NotchFilter notch = new NotchFilter(filterRightStartHz + addHz, notchWidth / 10, sampleRate);
                notchRightFilters.add(notch);
                System.out.println("AudioPlayerDemo right:" + (filterRightStartHz + addHz) + " notchWidth:" + (notchWidth / 10));
            } else {
                if (filterRightEndHz - filterRightStartHz < 300) {
                    int addHz = (filterRightEndHz - filterRightStartHz) / 2;
                    NotchFilter notch = new NotchFilter(filterRightStartHz + addHz, notchWidth, sampleRate);
                    notchRightFilters.add(notch);
                    System.out.println("AudioPlayerDemo right:" + (filterRightStartHz + addHz) + " notchWidth:" + notchWidth);
                } else {
                    int addHz = 150;
                    for (int i = (filterRightStartHz + addHz); i < filterRightEndHz; i = i + (addHz * 2)) {
                        NotchFilter notch = new NotchFilter(i, notchWidth, sampleRate);
                        notchRightFilters.add(notch);
                        System.out.println("AudioPlayerDemo right:" + (i + addHz) + " notchWidth:" + notchWidth);
                    }
                    if ((filterRightEndHz - filterRightStartHz) % (addHz * 2) > addHz * 1.6) {//尾部剩余超过240HZ时，在尾部再生成一个过滤器
                        NotchFilter notch = new NotchFilter(filterRightEndHz - addHz, notchWidth, sampleRate);
                        notchRightFilters.add(notch);
                        System.out.println("AudioPlayerDemo right:" + (filterRightEndHz - addHz) + " notchWidth:" + notchWidth);
                    }
                }
            }
        }

        /**
         * Runs on the worker: applies volumes, builds filters, starts the track, then decodes
         * until the flag is cleared, the stream ends or an error occurs, and finally reports the
         * outcome and stops the track.
         */
        private synchronized void playRun() {
            System.out.println("AudioPlayerDemo MusicRunnable playRun start");
            System.out.println("AudioPlayerDemo isFilterLeft:"+isFilterLeft+" isFilterRight:"+isFilterRight);

            if (bitstream == null) {
                sendErrorPlayMessage("playRun() bitstream == null");
                return;
            }
            if (mAudioManager != null) {
                if (audioManagerVolume > 0)//未测听(音量为0)时保留用户的音量
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManagerVolume, 0);
                // Per-channel gain from setMusicDb; the quieter side is scaled by the ratio of the
                // two values.
                mAudioTrack.setStereoVolume(volumeLeft, volumeRight);

                System.out.println("AudioPlayerDemo volumeLeft:"+volumeLeft+" volumeRight:"+volumeRight);
            }
            System.out.println("AudioPlayerDemo 右声道start" + filterRightStartHz + "右声道start" + filterRightEndHz);
            System.out.println("AudioPlayerDemo 左声道过滤tf值" + filterLeftStartHz + "左声道过滤tf值" + filterLeftEndHz);
            // The band centres are computed only for the log lines below.
            int rightCentreHz = 0;
            int leftCentreHz = 0;
            if (filterRightStartHz == 0 && filterRightEndHz == 0) {

            } else {
                int addHz = (filterRightEndHz - filterRightStartHz) / 2;
                rightCentreHz = filterRightStartHz + addHz;
            }
            if (filterLeftStartHz == 0 && filterLeftEndHz == 0) {

            } else {
                int addHz = (filterLeftEndHz - filterLeftStartHz) / 2;
                leftCentreHz = filterLeftStartHz + addHz;
            }
            System.out.println("AudioPlayerDemo 右声道过滤tf值" + rightCentreHz);
            System.out.println("AudioPlayerDemo 左声道过滤tf值" + leftCentreHz);
            if(MyApplication.getInstance()!=null&&MyApplication.getInstance().getVipVo_entity()!=null){
                int vtype = MyApplication.getInstance().getVipVo_entity().getService_type();
            }
            // Rebuilt at every start and resume, so bands changed while paused apply on resume.
            if (isFilterLeft) initLeftFilters();
            if (isFilterRight) initRightFilters();
            mAudioTrack.play();
            mPlayState = 1;

            // Starts the one-second progress loop on the handler's thread.
            commonMessageHandler.sendEmptyMessage(what_update_progress);

            // Upper bound on frames read in one run; otherwise the loop ends when readFrame
            // returns null at end of stream or when mThreadRuning is cleared.
            int count = Integer.MAX_VALUE;
            try {
                while (mThreadRuning) {
                    if (count-- > 0) {
                        Header header;
                        synchronized (inputStream) {//读帧与跳转互斥
                            header = bitstream.readFrame();
                            if (header != null) currentByte += header.framesize;//记录播放总量
                        }
                        if (header != null) {
                            long time1 = System.currentTimeMillis();
                            // Returns interleaved 16-bit samples for this frame; the array may be
                            // longer than the valid sample count, hence the separate length.
                            SampleBuffer sampleBuffer = (SampleBuffer) mDecoder.decodeFrame(header, bitstream);

                            short[] pcmData = sampleBuffer.getBuffer();
                            int length = sampleBuffer.getBufferLength();//本帧解码出的样本数
                            if (sampleBuffer.getChannelCount() == 1) {//单声道: 左右声道放同样的样本
                                pcmData = new short[length * 2];
                                // Each source sample fills two slots: i = 0 and 1 both read source
                                // 0, giving L0 R0 L1 R1 with equal sides.
                                for (int i = 0; i < pcmData.length; i++) pcmData[i] = sampleBuffer.getBuffer()[i / 2];
                                length = pcmData.length;
                            }
                            //按本文件的采样率播放和过滤
                            if (mAudioTrack.getPlaybackRate() != header.frequency()) mAudioTrack.setPlaybackRate(header.frequency());
                            // The new rate changes filter coefficients, so both channels' filters
                            // are rebuilt for it.
                            if (sampleRate != header.frequency()) {
                                sampleRate = header.frequency();
                                if (isFilterLeft) initLeftFilters();
                                if (isFilterRight) initRightFilters();
                            }
                            if (isFilter) {
                                if (isFilterLeft || isFilterRight) {
                                    // copyOf trims to the valid samples; values are scaled to
                                    // about -1..1 and split into [0] left and [1] right.
                                    float[][] datas = deinterleaveData(shortToFloat(Arrays.copyOf(pcmData, length)), 2);
                                    for (NotchFilter notch : notchLeftFilters) notch.process(datas[0]);//过滤左声道
                                    for (NotchFilter notch : notchRightFilters) notch.process(datas[1]);//过滤右声道
                                    float[] dataf = interleaveData(datas);
                                    // Scales the filtered floats back to 16-bit range and
                                    // overwrites the first samples of the buffer written below.
                                    for (int i = 0; i < dataf.length; i++) pcmData[i] = (short) (dataf[i] * 32767.0f);
                                }
                            }

                            // In stream mode this blocks until the track accepts the data, which
                            // keeps decoding at playback speed.
                            mAudioTrack.write(pcmData, 0, length);
                            bitstream.closeFrame();//关键，很重要
                            // Adds the wall time of this iteration, decode and blocking write
                            // included, in milliseconds.
                            alreadyPlayingSection += (System.currentTimeMillis() - time1);//统计时间
                            // True for every frame whose running total lies in a whole second
                            // divisible by 5, e.g. 10,000 to 10,999 ms, so several events can be
                            // posted in that second.
                            if(alreadyPlayingSection/1000%5==0){
                                EventBus.getDefault().post(new MainEvent_CurPlay("MainEvent_Msg",1).setMusicVo_entity(thisplayitem).setPlayState("playStart"));
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                commonMessageHandler.removeMessages(what_update_progress);
                // A still-set flag means the loop ended by itself at end of stream, so playback is
                // over and the file is closed; otherwise pause(), stop() or play() cleared it.
                if (mThreadRuning) {
                    mPlayState = 3;

                    commonMessageHandler.sendEmptyMessage(what_play_over);
                    close();
                } else {
                    if (mPlayState != 3) mPlayState = 2;//stop()已置为关闭时保持关闭

                    commonMessageHandler.sendEmptyMessage(what_play_pause);
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
                sendErrorPlayMessage("playRun() Exception:" + e.getMessage());
                e.printStackTrace();
            }
            // Reached on every path except the early return for a missing bitstream.
            mAudioTrack.stop();  //停止当前音频
            System.out.println("AudioPlayerDemo MusicRunnable playRun over");
        }

        /** 关闭文件流 */
        void close() {
            // Errors are only printed, so a failed close does not stop later tasks queued on the
            // worker.
            try {
                if (bitstream != null) bitstream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * State 3 makes PlayContinue() ignore this runnable; the message makes the handler call
         * playFail().
         */
        private void sendErrorPlayMessage(String msg) {
            mPlayState = 3;
            Message m = new Message();
            m.what = what_play_error;
            m.obj = msg;
            commonMessageHandler.sendMessage(m);
        }

        /**
         * Dividing by 32768 maps -32768 to exactly -1.0 and 32767 to just under 1.0.
         */
        private float[] shortToFloat(short[] short_array) {
            int length = short_array.length;
            float[] float_array = new float[length];
            for (int i = 0; i < length; i++) {
                float_array[i] = short_array[i] / 32768.0f;
            }
            return float_array;
        }

        /**
         * De-interleaves a normalized float array of <i>c</i> channels.
         *
         * @param i_data   the float[] buffer that contains interleaved data.
         * @param channels the number of channels <i>i_data</i> contains.
         * @return <i>float[<i>channels</i>][<i>samples_per_channel</i>]</i>
         */
        float[][] deinterleaveData(final float[] i_data, final int channels) {
            // Example: L0 R0 L1 R1 with 2 channels gives [L0, L1] and [R0, R1]; a trailing
            // incomplete group is dropped.
            final int samples = i_data.length / channels;
            final float[][] final_array = new float[channels][];

            for (int k = 0; k < channels; k++) {
                final_array[k] = new float[samples];
                for (int i = 0; i < samples; i++) {
                    final_array[k][i] = i_data[(channels * i) + k];
                }
            }

            return final_array;
        }

        /**
         * Interleaves a normalized float array of <i>c</i> channels.
         *
         * @param i_data the <i>float[<i>channels</i>][<i>samples_per_channel</i>]</i> array.
         * @return the interleaved float[] buffer.
         */
        float[] interleaveData(final float[][] i_data) {
            // Reverse of deinterleaveData; the output length comes from the first channel, so all
            // channels are expected to hold that many samples.
            final int channels = i_data.length;
            final int samples = i_data[0].length;
            final float[] final_array = new float[samples * channels];

            for (int i = 0; i < samples; i++) {
                for (int k = 0; k < channels; k++) {
                    final_array[(channels * i) + k] = i_data[k][i];
                }
            }
            return final_array;
        }
    }
}
