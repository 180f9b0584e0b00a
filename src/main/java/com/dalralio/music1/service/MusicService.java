/*
 * Runs audio playback as a foreground Android service that owns a playlist, a current index and
 * one AudioPlayer, and hands itself to bound clients through MyBinder.getService(). Clients fill
 * the list with addPlayItem and delPlayItem, then drive playback with PlaycurPosition, Tonext,
 * Toon, pause, playContinue, setSeekToLocal or stop. These methods announce changes through the
 * registered OnMusicPlayChangeLisener, through MainEvent_CurPlay events on the default EventBus,
 * or both. The player's completion callback picks the next track by play mode, and call-state
 * changes, the becoming-noisy broadcast and the sleep timer pause or resume playback. A repeating
 * handler task reports accumulated play time to a server and resets the player's counter after a
 * 200 reply.
 */
package com.dalralio.music1.service;

import Bean.Base_Entity;
import Bean.MusicVo_Entity;
import Bean.PlayLogVo_Entity_Result;
import Bean.VipVo_Entity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.MainActivity;
import com.dalralio.music1.activity.PlayingActivity;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.utils.player.AudioPlayer;
import com.dalralio.music1.utils.player.AudioPlayerCallback;
import com.dalralio.music1.utils.player.AudioPlayerProgressCallback;
import com.dalralio.music1.utils.player.OnMusicPlayChangeLisener;
import com.tamsiree.rxkit.view.RxToast;

import constants.Constants;

import eventbus.MainEvent_CurPlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("NewApi")
public class MusicService extends Service {
	/**
	 * Getplaylist returns this same list object, so a caller that changes it changes what the
	 * navigation methods and index lookups see.
	 */
	private List<MusicVo_Entity> musicList = new ArrayList<>();
	/**
	 * Index into musicList, -1 before anything is selected and after stop. SetcurPosition stores
	 * any value unchecked; PlaycurPosition rejects an out-of-range index by returning false.
	 */
	public int curPosition = -1;

	/**
	 * Values held in now_mode. MODE_sunsu steps through the list with wrap-around, MODE_suiji
	 * draws a random index, and MODE_danqu replays the current track when it ends. setNow_mode
	 * stores any int, and for a value outside these three playOver does nothing.
	 */
	public static final int MODE_sunsu = 1;
	public static final int MODE_suiji = 2;
	public static final int MODE_danqu = 3;


	/**
	 * Bound to the looper of whichever thread initializes the class; it runs both the upload loop
	 * and the sleep timer. Because the field is named Handler, later uses of Handler in this class
	 * mean this instance, not the type.
	 */
	private static Handler Handler = new Handler();
	/**
	 * Holds the self-reposting upload task built in onCreate; myOnDestroy removes it from the
	 * handler by this reference, which ends the loop.
	 */
	private static Runnable mRunnable = null;


	private int now_mode = MODE_sunsu;

	//定时关闭: 选中的分钟数, 0 为不开启; 到时暂停播放
	private long timeClose_model = 0;
	/**
	 * The minutes are cleared before pausing, so getTimeClose reports 0 once the timer has fired.
	 * pause does nothing when playback is not running.
	 */
	private Runnable timeCloseRunnable = new Runnable() {
		@Override
		public void run() {
			timeClose_model = 0;
			pause();
		}
	};

	//播放状态改变监听者
	private OnMusicPlayChangeLisener OnMusicPlayChangeLisener_toplaying;




	//播放完毕监听者
	private AudioPlayerCallback audioCallback=new AudioPlayerCallback() {


        //播放完毕
        @Override
        public void playOver() {



			// Sequential mode goes through Tonext, which repeats the headset check. Repeat mode
			// forces a replay, because a non-forced call with the same path would only resume.
			// Random mode draws an index in [0, size), which may be the current one again.
			if(now_mode==MODE_sunsu){//顺序播放
				MusicService.this.Tonext();
			}else if(now_mode==MODE_danqu){//单曲播放
				PlaycurPosition(curPosition,true);
			}else if(now_mode==MODE_suiji && musicList.size()>0){//随机播放
				curPosition=new Random().nextInt(musicList.size());
				PlaycurPosition(curPosition,true);
			}
        }
		//播放失败
		@Override
		public void playFail() {
			// A failure only shows a toast: the index and listener are left alone, so no next
			// track is started automatically.
			RxToast.error(getApplicationContext(), "音乐文件播放失败!", Toast.LENGTH_SHORT, true).show();
		}
	};

	//播放进度监听者
	private AudioPlayerProgressCallback mProgressCallback=new AudioPlayerProgressCallback() {

		@Override
		public void playprogress(double percent) {
			// Each tick carries the current item's total length in seconds (0 when nothing is
			// selected); ticks are dropped while no listener is registered.
			if(OnMusicPlayChangeLisener_toplaying!=null) {
				OnMusicPlayChangeLisener_toplaying.playprogress(MusicService.this.getCurrentTotalProgress(), percent);
			}

		}
	};

	/**
	 * Set when a call interrupts running playback, so CALL_STATE_IDLE can resume it. It is ORed
	 * with itself so that in a RINGING then OFFHOOK sequence, where the second event sees playback
	 * already paused, the true set by the first event survives.
	 */
	private boolean mResumeAfterCall = false;

	/**
	 * 电话状态监听，主要是通话状态等
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING://来电响铃 call incoming
					AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					int result = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					// Ringing pauses only when the ring stream volume is above zero; with a silent
					// ringer the music keeps playing until the call is answered and OFFHOOK
					// arrives.
					if (result > 0) {
						mResumeAfterCall = (GetIsPlayIng()|| mResumeAfterCall);
						pause();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK://接电话或者拔打电话 call active
					mResumeAfterCall = (GetIsPlayIng()|| mResumeAfterCall);
					pause();
					break;
				case TelephonyManager.CALL_STATE_IDLE://电话闲置 call ended   电话停止之后
					// Resumes only if a call paused running playback. The flag is cleared even
					// when playContinue refuses because checkHeadset fails.
					if (mResumeAfterCall) {
						playContinue();
						mResumeAfterCall = false;
					}
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Cached wired-headset state. checkHeadset queries AudioManager only while this is false, and
	 * only the noisy broadcast sets it back to false.
	 */
	private boolean headsetIsPrepare=false;

	/**
	 * 耳机拔出广播，拔出自动暂停
	 */
	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// The cache is cleared so the next checkHeadset asks AudioManager again. Playback is
			// paused unless Constants.IS_SPU_PLAY_MODE holds; that mode also makes checkHeadset
			// pass.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				headsetIsPrepare=false;
				if(GetIsPlayIng() && !Constants.IS_SPU_PLAY_MODE(MusicService.this)){
					pause();
				}
			}
		}
	};

	private AudioPlayer mAudioPlayer;
	private MusicVo_Entity thisplayitem;
	@Override
	public void onCreate()
	{
		super.onCreate();


		//==========通知相关的=

		Notification notification = null;
		// On Android O and newer a notification needs an existing channel, so the channel is
		// created before the builder that names it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Do something for Oreo and above versions
			NotificationChannel notificationChannel = new NotificationChannel("meijiesoft", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(notificationChannel);
			Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), "meijiesoft");
			notification = notificationBuilder.build();
			System.out.println("MusicService ......Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
		} else {
			// do something for phones running an SDK before Oreo
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(getString(R.string.app_name));
			mBuilder.setContentText("音乐治疗中...");
			notification = mBuilder.build();
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(0, notification);
			System.out.println("MusicService ......");

		}
		// showButtonNotify right after calls startForeground again under id 99999, so the
		// foreground notification that stays visible is the one it builds.
		startForeground(1, notification);

		showButtonNotify();
		// If getInstance throws or returns null, onCreate stops at the check below. The callbacks,
		// phone listener, noisy receiver and upload loop are then never set up, and every
		// player-dependent method takes its null branch.
		try{
			this.mAudioPlayer=AudioPlayer.getInstance();
		}catch(Exception e){
			RxToast.error(getApplicationContext(), "音频初始化失败!", Toast.LENGTH_SHORT, true).show();
		}

		if(mAudioPlayer==null) {
			RxToast.error(getApplicationContext(), "音频未初始化!", Toast.LENGTH_SHORT, true).show();
			return;
		}

		// Both channel filters start cleared, and the completion and progress callbacks are
		// attached before anything can play. Filters are set later through setPlayerFilterParams
		// or setBandPassHz.
		mAudioPlayer.setNoFilterLeft();
		mAudioPlayer.setNoFilterRight();
		mAudioPlayer.setAudioPlayerCallback(audioCallback);
		mAudioPlayer.setPlayProgressListener(mProgressCallback);
		initPhoneListen();
		registerHeadsetPlugReceiver();

		//定时上传播放时长
		mRunnable= new Runnable() {
			@Override
			public void run() {
                MusicService.this.uploadPlayTimeSection();
				Handler.postDelayed(mRunnable, 25000);
			}
		};
		Handler.postDelayed(mRunnable, 2000);
	}

	@Override
	public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
	{
		// Every start command re-posts the foreground notification. The inherited return value
		// decides whether the system restarts a killed service.
		showButtonNotify();
		return super.onStartCommand(paramIntent, paramInt1, paramInt2);
	}

	@Override
	public MyBinder onBind(Intent arg0)
	{
		// A new binder is made for each bind, and every binder returns this same service instance.
		return new MyBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public class MyBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	/**
	 * Stops the upload loop and sleep timer, unsubscribes the phone listener, and releases the
	 * player. Setting the player to null makes later calls on the service take their null
	 * branches.
	 */
	public void myOnDestroy() {
		if (mRunnable != null)
			Handler.removeCallbacks(mRunnable);
		Handler.removeCallbacks(timeCloseRunnable);
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The foreground notification is removed before resources are torn down.
		stopForeground(true);
		myOnDestroy();
	}

	/**
	 * 获取播放列表
	 */
	public List<MusicVo_Entity> Getplaylist()
	{
		return this.musicList;
	}

	/**
	 * Removes only the first entry whose musicId equals the item's; a blank ID on either side
	 * never matches. Deleting the current track at index 0 leaves curPosition at -1, which
	 * sequential Tonext turns into 0. thisplayitem keeps pointing at the removed item, so the
	 * track that is playing goes on.
	 */
	public void delPlayItem(MusicVo_Entity item){
		if(item==null)return;
		if(musicList==null)return;
		if(StringUtils.isBlank(item.getMusicId())) return;
		for (int i = 0; i < musicList.size(); i++) {
			MusicVo_Entity one_orig = musicList.get(i);
			if(one_orig==null)continue;
			if(StringUtils.isBlank(one_orig.getMusicId())) continue;
			if (one_orig.getMusicId().compareTo(item.getMusicId()) == 0) {
				musicList.remove(i);
				if (i <= curPosition) curPosition--;//删的是当前或之前的一首: 当前索引前移, 下一首仍是其后的那首
				break;
			}
		}
	}

	/**
	 * Returns the index to play. An entry with the same musicId is reused instead of duplicated;
	 * otherwise the item is appended. With [A,B], adding B returns 1 and the size stays 2, while
	 * adding C returns 2. A null item or blank ID returns 0 without adding anything.
	 */
	public int addPlayItem(MusicVo_Entity item){

		if(item==null)return 0;
		if(musicList==null)return 0;
		if(StringUtils.isBlank(item.getMusicId())) return 0;
		for (int i = 0; i < musicList.size(); i++) {
			MusicVo_Entity one_orig = musicList.get(i);
			if(one_orig==null)continue;
			if(StringUtils.isBlank(one_orig.getMusicId())) continue;
			if (one_orig.getMusicId().compareTo(item.getMusicId()) == 0) {
				return i;
			}
		}
		musicList.add(item);
		return musicList.size()-1;
	}
	//获取播放列表的大小
	public int Getlistsize(){
		return (musicList==null)?0:musicList.size();
	}
	/**
	 * 获取当前播放的索引位置
	 */
	public int GetcurPosition()
	{
		return this.curPosition;
	}

	/**
	 * 自定义设置当前播放的索引值
	 */
	public void SetcurPosition(int curPosition) {
		// Stores the index without a bounds check or playback; the next Tonext or Toon steps from
		// this value.
		this.curPosition=curPosition;
	}

	/**
	 * 设置播放列表改变监听者
	 */
	public void SetMusicPlayChangeLisener(OnMusicPlayChangeLisener _lisener)
	{
		// Only one listener is kept: a new one replaces the old, and null turns the callbacks off.
		this.OnMusicPlayChangeLisener_toplaying=_lisener;
	}


	/**
	 * 判断播放位置的可行性
	 */
	public boolean PlaycurPosition(int position,boolean isforce)
	{
		// The headset, list and range checks run first, so a rejected call changes nothing and
		// returns false.
		if(!checkHeadset()){
			RxToast.error(getApplicationContext(), "请检查耳机是否连接!", Toast.LENGTH_SHORT, true).show();
			return false;
		}
		if (musicList==null){
			return false;
		}

		if(position>=musicList.size() || position<0){
			return false;
		}
		if(!isforce){
			// Matching is by path, not musicId, and needs thisplayitem. After stop clears it, the
			// same track restarts from the start. Otherwise a paused match is resumed and true is
			// returned without restarting.
			if(this.thisplayitem!=null && this.thisplayitem.getPath().equals(musicList.get(position).getPath())){
				if(!GetIsPlayIng()){
					playContinue();
				}
				return true;
			}
		}


		// The index and item are committed, and the play-count request is started, before the
		// player null check. With no player the selection still changes but nothing plays.
		this.curPosition=position;
		this.thisplayitem=musicList.get(position);
        musicDownloadhits();

		if(mAudioPlayer==null){
			RxToast.error(getApplicationContext(), "音频未初始化!", Toast.LENGTH_SHORT, true).show();
			return false;
		}

		// After the new path starts, the listener gets playingobj, then EventBus subscribers get
		// an event with an empty play state, and then the notification is rebuilt.
		this.mAudioPlayer.play(this.thisplayitem.getPath(),this.thisplayitem);
		if(OnMusicPlayChangeLisener_toplaying!=null) {
			OnMusicPlayChangeLisener_toplaying.playingobj(this.thisplayitem);
		}

		EventBus.getDefault().post(new MainEvent_CurPlay("MainEvent_Msg",1).setMusicVo_entity(this.thisplayitem).setPlayState(""));

		showButtonNotify();//更新通知
		return true;
	}

	/**
	 * 获取当前播放的音乐
	 */
	public MusicVo_Entity GetPlayIngItem()
	{
		return this.thisplayitem;
	}

	/**
	 * 上一首
	 */
	public void Toon() {
		// Previous track. Sequential and repeat modes step back with wrap-around: with size 3,
		// index 0 becomes 2. Random mode draws any index. From -1 after stop the step gives -2,
		// which PlaycurPosition rejects. The forced call restarts the track even when the index is
		// unchanged.
		if (!checkHeadset()) {
			RxToast.error(getApplicationContext(), "请检查耳机是否连接!", Toast.LENGTH_SHORT, true).show();
			return;
		}
		if (musicList.size() > 0) {
			if (now_mode == MODE_sunsu || now_mode == MODE_danqu) {//顺序播放
				if (curPosition == 0) {
					curPosition = musicList.size() - 1;
				} else {
					curPosition = curPosition - 1;
				}
			} else if (now_mode == MODE_danqu) {//单曲播放

			} else if (now_mode == MODE_suiji) {//随机播放
				curPosition = new Random().nextInt(musicList.size());
			}
			PlaycurPosition(curPosition, true);
		}
	}
	/**
	 * 下一首
	 */
	public void Tonext() {
		if (!checkHeadset()) {
			RxToast.error(getApplicationContext(), "请检查耳机是否连接!", Toast.LENGTH_SHORT, true).show();
			return;
		}
		// Sequential mode wraps from the last index to 0 and otherwise adds one, so -1 after stop
		// starts at 0. Repeat mode keeps the index and the forced call restarts the current track.
		// An empty list does nothing.
		if (musicList.size() > 0) {
			if (now_mode == MODE_sunsu) {//顺序播放
				if (curPosition == musicList.size() - 1) {
					curPosition = 0;
				} else {
					curPosition = curPosition + 1;
				}
			} else if (now_mode == MODE_danqu) {//单曲播放
			} else if (now_mode == MODE_suiji) {//随机播放
				curPosition = new Random().nextInt(musicList.size());
			}
			PlaycurPosition(curPosition, true);
		}
	}
	/**
	 * 暂停
	 */
	public void pause() {
		// //如果处于播放状态
		if (mAudioPlayer!=null && GetIsPlayIng()) {
			// 改变状态
			this.mAudioPlayer.pause();
			//更新提示
			showButtonNotify();
			// Notifications go out only after a real change from playing to paused, so repeated
			// calls from the timer, a phone call or the noisy broadcast send no duplicate
			// playPause events.
			if(OnMusicPlayChangeLisener_toplaying!=null) {
				OnMusicPlayChangeLisener_toplaying.playPause();
			}
			EventBus.getDefault().post(new MainEvent_CurPlay("MainEvent_Msg",1).setMusicVo_entity(this.thisplayitem).setPlayState("playPause"));
		}

	}

	/**
	 * 定时关闭: minutes 分钟后暂停, 0 取消; 新的选择替换旧的
	 */
	public void setTimeClose(long minutes) {
		// Any pending timer is removed first, so at most one is armed. The delay is computed in
		// long: 30 minutes gives 30*60*1000 = 1,800,000 ms. Zero or a negative value only cancels,
		// and getTimeClose then returns that value.
		Handler.removeCallbacks(timeCloseRunnable);
		timeClose_model = minutes;
		if (minutes > 0)
			Handler.postDelayed(timeCloseRunnable, minutes * 60 * 1000);
	}

	public long getTimeClose() {
		return timeClose_model;
	}

	/**
	 * 继续播放
	 */
	public void playContinue()
	{
		// Resuming is refused with a toast when checkHeadset fails. Otherwise the player is
		// resumed and playStart is announced whatever the previous state was.
		if(!checkHeadset()){
			RxToast.error(getApplicationContext(), "请检查耳机是否连接!", Toast.LENGTH_SHORT, true).show();
			return ;
		}
		if (mAudioPlayer!=null) {
			// 改变状态
			this.mAudioPlayer.PlayContinue();
			//更新提示
			showButtonNotify();
			if(OnMusicPlayChangeLisener_toplaying!=null) {
				OnMusicPlayChangeLisener_toplaying.playStart();
			}
			EventBus.getDefault().post(new MainEvent_CurPlay("MainEvent_Msg",1).setMusicVo_entity(this.thisplayitem).setPlayState("playStart"));
		}
	}

	/**
	 * 定位
	 */
	public void setSeekToLocal(double percent) {
		// Seeking announces playStart to the listener and EventBus whether or not playback was
		// paused; percent goes to the player unchanged.
		if (mAudioPlayer!=null) {
			this.mAudioPlayer.SetSeekToLocal(percent);
			//更新提示
			showButtonNotify();
			if(OnMusicPlayChangeLisener_toplaying!=null) {
				OnMusicPlayChangeLisener_toplaying.playStart();
			}
			EventBus.getDefault().post(new MainEvent_CurPlay("MainEvent_Msg",1).setMusicVo_entity(this.thisplayitem).setPlayState("playStart"));
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		// The selection is cleared even without a player, so the index becomes -1 and the next
		// sequential Tonext starts at 0. Unlike pause, stop neither refreshes the notification nor
		// calls the listener.
		if (mAudioPlayer!=null) {
			// 改变状态
			this.mAudioPlayer.stop();
			EventBus.getDefault().post(new MainEvent_CurPlay("MainEvent_Msg",1).setMusicVo_entity(this.thisplayitem).setPlayState("stop"));
		}
		this.thisplayitem=null;
		this.curPosition=-1;
	}


	/***
	 * 获取当前音频播放的比例,百分比
	 */

	public double getPercentCurrentPlay()
	{
		if(mAudioPlayer!=null){
			return mAudioPlayer.getPercentCurrentPlay();
		}
		return 0;
	}

	/**
	 * 获取是否正在播放状态中
	 */
	public boolean GetIsPlayIng(){
		// Only player state 1 counts as playing; every other state, and a missing player, is
		// reported as not playing.
		return this.mAudioPlayer!=null && this.mAudioPlayer.getPlayState()==1;
	}
	/**
	 * 获取播放状态,播放器未初始化时返回3
	 */
	public int getPlayState(){
		// 3 is returned when no player exists, which callers receive as an ordinary state value.
		if(mAudioPlayer!=null){
			return mAudioPlayer.getPlayState();
		}
		return 3;
	}
	//获取这首歌的ID
	public String getThisPlay_id(){
		if(this.thisplayitem!=null) return this.thisplayitem.getMusicId();
		return "";
	}

	//获取这首歌的名字
	public String Getthisplay_songname(){
		if(this.thisplayitem!=null) {
			try {
				return this.thisplayitem.getName();
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	//获取这首歌的歌手
	public String Getthisplay_singer(){
		if(this.thisplayitem!=null) return this.thisplayitem.getSinger();
		return "";
	}

	//获取这首歌的总播放时间 秒
	public int getCurrentTotalProgress(){
		// Total length in seconds as stored on the item; 0 when nothing is selected.
		if(this.thisplayitem!=null) return this.thisplayitem.getTotalProgress();
		return 0;
	}

	public int getNow_mode() {
		return now_mode;
	}

	public void setNow_mode(int now_mode) {
		this.now_mode = now_mode;
	}



    /**
     * Linear search that returns the first index whose musicId equals the argument, or -1 when
     * none matches or the id is rejected by StringUtils.isNull.
     */
    public int getMusicIndexById(String musicId){
	    if(StringUtils.isNull(musicId)){
	        return -1;
        }
        for (int i = 0; i < musicList.size(); i++) {
	        if(musicId.equals(musicList.get(i).getMusicId())){
	            return i;
            }
        }
        return -1;
    }


    //==========================频率过滤===================================================================================

    public boolean isFilterLeft(){
        if(mAudioPlayer!=null){
            return mAudioPlayer.isFilterLeft();
        }
        return false;
    }

    public void setNoFilterLeft(){
        if(mAudioPlayer!=null){
            mAudioPlayer.setNoFilterLeft();
        }
    }

    public boolean isFilterRight(){
        if(mAudioPlayer!=null){
            return mAudioPlayer.isFilterRight();
        }
        return false;
    }

    public void setNoFilterRight(){
        if(mAudioPlayer!=null){
            mAudioPlayer.setNoFilterRight();
        }
    }

    /**
     * Passes the left min/max Hz pair and then the right pair to the player's setNotchFilterHz;
     * without a player the call is ignored.
     */
    public void setBandPassHz(int filterMinHz1,int filterMaxHz1,int filterMinHz2,int filterMaxHz2 ){
        if(mAudioPlayer!=null){
            mAudioPlayer.setNotchFilterHz(filterMinHz1,filterMaxHz1,filterMinHz2,filterMaxHz2);
        }
    }

    /**
     * Without a player a new {0,0} pair is returned on each call.
     */
    public int[] getFilterLeftRange(){
        if(mAudioPlayer!=null){
            return mAudioPlayer.getFilterLeftRange();
        }
        return new int[]{0,0};
    }

    public int[] getFilterRightRange(){
        if(mAudioPlayer!=null){
            return mAudioPlayer.getFilterRightRange();
        }
        return new int[]{0,0};
    }

    /**
     * Forwards the left and right intensities unchanged; ignored without a player.
     */
    public void setMusicDb(int left_intensity,int right_intensity){
        if(mAudioPlayer!=null){
            mAudioPlayer.setMusicDb(left_intensity,right_intensity);
        }
    }
    //============================================================================================================






	/**
	 * 初始化电话状态的监听
	 */
	private void initPhoneListen() {
		// Subscribes only to call-state changes; myOnDestroy unsubscribes with LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 设置耳机插拔广播
	 */
	private void registerHeadsetPlugReceiver() {
		// Filters only the becoming-noisy action, so plugging in a headset sends nothing here;
		// checkHeadset picks that up on its next query.
		IntentFilter headsetPlugFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(headsetPlugReceiver, headsetPlugFilter);
	}

	/**
	 * 检查耳机是否已插
	 */
	private boolean checkHeadset() {
		// The wired query is skipped once a connection was seen. IS_SPU_PLAY_MODE bypasses the
		// check. Otherwise the Bluetooth state reported by MainActivity counts first, with the
		// cached wired state as fallback, and with no MainActivity only the wired state counts.
		if(!headsetIsPrepare){
			AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			headsetIsPrepare=audioManager.isWiredHeadsetOn();
		}
		if(Constants.IS_SPU_PLAY_MODE(MusicService.this)){
			return true;
		}else{
			boolean isHeadsetOn= MainActivity.getMainActivity()!=null?MainActivity.getMainActivity().isBlueToothConnected():false;
			if(isHeadsetOn == false) isHeadsetOn=headsetIsPrepare;
			return isHeadsetOn;
		}
	}



	//=========通知相关的===========================================================================================================

	/**
	 * 显示通知栏消息
	 */
	public void showButtonNotify() {

		// Rebuilds the playback notification under id 99999 and promotes the service with it
		// again. It runs after each play, pause, resume or seek, so the shown time is refreshed
		// each time.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder notificationBuilder = null;
		//判断Android版本是否不低于O
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is created on every call; creating an existing channel again is allowed
			// and keeps the settings the user chose.
			String id = String.valueOf(99999);
			String name="通知";
			String description="正在播放中";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			mChannel.enableLights(true);
			mChannel.setShowBadge(true);
			mChannel.setDescription(description);
			mNotificationManager.createNotificationChannel(mChannel);
			notificationBuilder = new Notification.Builder(getApplicationContext(), String.valueOf(99999));
			Notification notification = notificationBuilder.build();
			System.out.println("showButtonNotify ......Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
		}

		Intent intent=new Intent(this,PlayingActivity.class);
		// The compat builder uses the same channel id as above; on versions before O the id is
		// ignored.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, String.valueOf(99999));
		builder.setContentTitle("易松耳鸣") // 设置通知标题
				.setContentText("正在运行中")  // 设置通知内容
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setOnlyAlertOnce(true) // 只在弹出的时候声音或震动提醒，如果只是更新数据，则不在声音或震动提醒
				.setDefaults(Notification.DEFAULT_ALL)  //  设置声音，震动，呼吸灯
				.setWhen(System.currentTimeMillis())    //  设置显示时间
				.setSmallIcon(R.drawable.ic_launcher);    // 设置通知小ICON
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent=PendingIntent.getActivity(MusicService.this,0,intent,Intent.FLAG_ACTIVITY_NEW_TASK);

		//=====这里详细的设置===========================================
		Intent Intent_notice = new Intent(MusicService.this, NoticeCancelBroadcastReceiver.class);
		// Swiping the notification away broadcasts notice_cancel with id 99999. FLAG_ONE_SHOT
		// makes this pending intent usable once, and each rebuild creates a new one.
		Intent_notice.setAction("notice_cancel");//通知栏取消
		Intent_notice.putExtra("id", 99999);
		PendingIntent mCancelPI = PendingIntent.getBroadcast(MusicService.this, 0, Intent_notice,
				PendingIntent.FLAG_ONE_SHOT);

		//===============================================================



		builder.setContentIntent(pendingIntent); //  设置点击事件
		builder.setDeleteIntent(mCancelPI);      //  设置划掉事件
		builder.setAutoCancel(true);
		// 创建通知对象
		Notification notification = builder.build();

		// 进行通知
		mNotificationManager.notify(99999, notification);
		// notify and startForeground use the same id, so they update a single notification, which
		// then belongs to the foreground service.
		startForeground(99999,notification);

	}

	/**
	 * Static nested receiver, so it is created without a MusicService instance. It cancels the id
	 * from the extra and ignores intents that carry none (-1).
	 */
	public static class NoticeCancelBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("notice_cancel")) {
				int id = intent.getIntExtra("id", -1);
				if (id != -1) {
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(id);
				}
			}
		}
	}
	//============================================================================================================



	//=========播放时间上传===========================================================================================================
    //上传播放段时间长
    private void uploadPlayTimeSection(){
        // Sends the accumulated play time for the current musicId, with the member id and token
        // from MyApplication. Nothing is sent when no time has accumulated or no item with an id
        // is selected.
        if(MyApplication.getInstance()==null) return;
        if(mAudioPlayer==null) return;
        if(mAudioPlayer.getAlreadyPlayingSection()<=0) return;
        if(this.thisplayitem==null) return;
        if(this.thisplayitem.getMusicId()==null) return;
        RequestParams params = new RequestParams("https://music-api.example/api/playLog/update");
        params.addBodyParameter("vipId", ""+MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", ""+MyApplication.getInstance().getToken());
        params.addBodyParameter("type", "1");//1播放音乐等级别
        params.addBodyParameter("playType", "1");//1播放
        params.addBodyParameter("musicId", this.thisplayitem.getMusicId());
        params.addBodyParameter("sec", Long.valueOf(mAudioPlayer.getAlreadyPlayingSection()));

        // The counter is reset only after a 200 reply, so after an error or cancellation the
        // unsent time stays in the counter and goes out, with later time added, in the next cycle.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PlayLogVo_Entity_Result base_entity = null;
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try {
                    base_entity = gson.fromJson(result, PlayLogVo_Entity_Result.class);
                } catch (Exception e) {
                }
                if (base_entity == null) {
                    return;
                }
                // A 403 runs the app's exit routine and stops there; other non-200 codes are
                // ignored.
                if (base_entity.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(null);
                    return;
                }
                if (base_entity.getStatusCode() != 200) {
                    return;
                }

                System.out.println("MusicService 播放时间上传成功 时长 =" + mAudioPlayer.getAlreadyPlayingSection()+" 秒!");
                mAudioPlayer.setAlreadyPlayingSection(0);

                //更新数据
                EventBus.getDefault().post(new MainEvent_CurPlay("MainEvent_Msg",1).setMusicVo_entity(MusicService.this.thisplayitem).setPlayLogVo_entity_result(base_entity).setPlayState("playStart"));



            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }
	//============================================================================================================


    //播放次数增加
    private void musicDownloadhits(){
        // Reports one play of the newly selected item. It is called after thisplayitem is
        // switched, so it carries the new musicId. It is skipped while the player's accumulated
        // time is 0.
        if(MyApplication.getInstance()==null) return;
        if(mAudioPlayer==null) return;
        if(mAudioPlayer.getAlreadyPlayingSection()<=0) return;
        if(this.thisplayitem==null) return;
        if(this.thisplayitem.getMusicId()==null) return;
        RequestParams params = new RequestParams("https://music-api.example/api/music/downloadHits");
        params.addBodyParameter("vipId", ""+MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", ""+MyApplication.getInstance().getToken());
        params.addBodyParameter("musicId", this.thisplayitem.getMusicId());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Base_Entity base_entity = null;
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try {
                    base_entity = gson.fromJson(result, PlayLogVo_Entity_Result.class);
                } catch (Exception e) {
                }
                if (base_entity == null) {
                    return;
                }
                if (base_entity.getStatusCode() == 403) {

                    return;
                }
                // Only a 200 reply is logged; unlike the upload, a 403 here does not exit the app.
                if (base_entity.getStatusCode() != 200) {
                    return;
                }

                System.out.println("MusicService 播放次数更新 ===========");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //====设置过滤参数===========================================
    public void setPlayerFilterParams(){
        System.out.println("MusicService setPlayerFilterParams() Start");
        // Applies the member's filter and volume settings from MyApplication. It returns early
        // while playing, so new settings take effect only when called while paused or stopped.
        if(MyApplication.getInstance()==null) return;
        if(MyApplication.getInstance().getVipVo_entity()==null) return;
        if(GetIsPlayIng()){
        	//暂不设置,先播放完
            return;
        }

        VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();

        // need_evaluate 0 applies the stored left and right Hz bounds, cast to int; any other
        // value clears both filters. The volumes are applied in both cases.
        if(vipVo_entity.getNeed_evaluate()==0){
            setBandPassHz((int )vipVo_entity.getLeft_min_val(),(int )vipVo_entity.getLeft_max_val(),(int )vipVo_entity.getRight_min_val(),(int )vipVo_entity.getRight_max_val());
        }else{
            setNoFilterLeft();
            setNoFilterRight();
        }

        setMusicDb(vipVo_entity.getLeft_volume(),vipVo_entity.getRight_volume());

        System.out.println("MusicService setPlayerFilterParams() End");
    }

}
