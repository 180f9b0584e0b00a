/*
 * Records short audio takes into a MusicTherapy_Record folder on external storage, lists the saved
 * .mp3 files, plays them back and returns the chosen one's path when the screen closes. onCreate
 * builds the views, makes sure the folder exists and fills the list from it. The record button
 * drives go_recording and mc_stop, while a 30-second MyCount timer stops recording on its own. A
 * stopped take is held in recordingfile until save adds it to the list, and leaving or recording
 * again deletes an unsaved take. The selected row lives in the adapter's static choose index,
 * which play, save and the result all read.
 */
package com.dalralio.music1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.adapter.RecordMusicAdapter;
import com.dalralio.music1.utils.SoundMeter;
import com.dalralio.music1.widget.LoadTipView;
import com.dalralio.music1.widget.TopBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordMusicActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,RecordMusicAdapter.RecordMusicCallback {

	private TopBarView top_bar;
	private TextView view_right, tv_time, tv_record, tv_record_tip;
	private ImageView iv_top_left, iv_play, iv_record,iv_save;
	private ListView lv_list;
	private RecordMusicAdapter adapter;

	/**
	 * Created on the main thread, so its delayed button-image resets and the delayed timer start
	 * run there.
	 */
	private Handler mHandler = new Handler();// 主线程

	private SoundMeter mSensor;// 录音工具类
	/**
	 * Built in go_recording from a clock reading plus ".mp3", then used to find the stopped take
	 * in the record folder.
	 */
	private String voiceName = "";// 本次录音文件的名字
	private long startVoiceT;// 本次录音开始的时间
	private MyCount mc = null;// 录音限时时间
	/**
	 * Milliseconds left of the 30-second limit; limit_time sets it and each tick lowers it by
	 * 1000.
	 */
	private long time;

	/**
	 * True between starting and stopping a take; while set, play and save are disabled and back or
	 * the record button stop the take first.
	 */
	private boolean recording = false;

	/**
	 * Record folder; the list is filled from it and every take is looked up in it.
	 */
	private File file = null;

	/**
	 * Saved recordings shown by the adapter; the record button refuses to start once it holds 3
	 * entries.
	 */
	private List<File> list = new ArrayList<File>();

	private LoadTipView loadView;
	private MediaPlayer mediaPlayer;
	/**
	 * The last stopped take that has not been saved; null before any take and after a save.
	 */
	private File recordingfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordmusic_activity);
		findview();
		// The folder is created up front so that get_date has a directory to list.
		file = new File(Environment.getExternalStorageDirectory()
				+ "/MusicTherapy_Record");
		if (!file.exists()) {
			file.mkdirs();
		}
		get_date();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Acting on ACTION_DOWN only and returning true keeps the key from reaching the
			// default back handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (recording) {// 录音中返回: 停止录音和计时, 这段未保存的录音随后删掉
					mc_stop();
					recordingfile = new File(file.getAbsoluteFile() , voiceName);
				}
				if (recordingfile != null && recordingfile.exists()){
					recordingfile.delete();
				}
				// When recordings exist, the one at the adapter's choose index is returned with
				// RESULT_CANCELED, an ischoose flag and its absolute path.
				if (list.size() != 0) {
					File file = list.get(RecordMusicAdapter.choose);
					if (file.exists()) {
						Intent data = new Intent();
						data.putExtra("ischoose", true);
						data.putExtra("record_uri", file.getAbsolutePath());
						setResult(RESULT_CANCELED, data);
					}
				}
				mediaPlayer_stop();
				finishActivity();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@SuppressLint("NewApi")
	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.recordmusic));

		view_right = top_bar.getTv_right();
		view_right.setText("编辑");
		// The edit flag is static on the adapter, so it is reset here so that each visit starts
		// out of edit mode, matching the "编辑" label.
		RecordMusicAdapter.isedit = false;
		view_right.setVisibility(View.VISIBLE);
		view_right.setOnClickListener(viewOnClickListener);
		view_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		view_right.setTextColor(Color.parseColor("#939393"));

		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);

		mSensor = new SoundMeter();

		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_play.setOnClickListener(viewOnClickListener);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_save.setOnClickListener(viewOnClickListener);
		// Save stays disabled until a take has been stopped.
		iv_save.setEnabled(false);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_record_tip = (TextView) findViewById(R.id.tv_record_tip);
		iv_record = (ImageView) findViewById(R.id.iv_record);
		lv_list = (ListView) findViewById(R.id.lv_list);
		adapter = new RecordMusicAdapter(RecordMusicActivity.this, list);
		lv_list.setOnItemClickListener(this);
		lv_list.setAdapter(adapter);
		tv_record.setOnClickListener(viewOnClickListener);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(lv_list);
	}

	private void get_date() {// 获取本地已录制的数据
		// 判断所给路径是否为文件夹
		if (file.isDirectory()) {
			// 取得文件夹下的所有文件
			File[] files = file.listFiles();
			// An empty folder shows the empty tip instead of the list; otherwise only regular
			// files ending in .mp3 are added, in the order listFiles returns them.
			if (files.length == 0) {
				loadView.showEmpty("暂无相关音频\n快去创建个性录音吧！",
						R.drawable.default_luyin);
			} else {
				loadView.hide();
				for (int i = 0; i < files.length; i++) {
					File ff = files[i];
					// 判断是否为文件
					if (ff.isFile()) {
						if (ff.getName().endsWith(".mp3")) {
							list.add(ff);
						}
					}
				}
			}
		}
	}

	private void start(String name) {
		mSensor.start(name);
	}

	/**
	 * Cancels the countdown and stops the recorder, then shows the finished state on the tip;
	 * callers set recordingfile afterwards.
	 */
	private void mc_stop() {
		tv_record.setText("录音");
		tv_record_tip.setText("完成录制");
		Drawable drawable = getResources().getDrawable(R.drawable.point_yellow);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_record_tip.setCompoundDrawables(drawable, null, null, null);
		if (mc != null) {
			mc.cancel();
		}
		stop();
	}

	protected void limit_time() {
		// A 30000 ms limit with a 1000 ms interval gives about 30 ticks before onFinish ends the
		// take.
		time = 30 * 1000;
		mc = new MyCount(time, 1000);// 构造CountDownTimer对象
		mc.start();// 开始计时
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Reached when the limit runs out without the user pressing stop; does the same work as
		 * the record button's stop branch and pins the display at the full limit.
		 */
		@Override
		public void onFinish() {
			tv_time.setText("00:00:30/00:00:30");
			recording = false;
			iv_save.setEnabled(true);
			iv_play.setEnabled(true);
			mc_stop();
			recordingfile = new File(file.getAbsoluteFile() , voiceName);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed time is the limit minus what remains: on the first tick time drops from
			// 30000 to 29000, so 30000 − 29000 = 1000 ms shows as "00:00:01/00:00:30".
			time = time - 1000;
			tv_time.setText(formatLongToTimeStr(30 * 1000l - time)+"/00:00:30");// 设置已录制时间
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Truncates milliseconds to whole seconds and splits them into hours, minutes and seconds:
	 * 3725000 ms gives 3725 s, then 62 min 5 s, then 1 h 2 min, printed "01:02:05".
	 */
	private static String formatLongToTimeStr(Long l) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		second = l.intValue() / 1000;

		if (second >= 60) {
			minute = second / 60; // 取整
			second = second % 60; // 取余
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		return (getTwoLength(hour) + ":" + getTwoLength(minute) + ":" + getTwoLength(second));
	}

	private static String getTwoLength(final int data) {// 时分秒的值不足两位时进行拼0处理
		if (data < 10) {
			return "0" + data;
		} else {
			return "" + data;
		}
	}

	/**
	 * Removes any pending mSleepTask before stopping the sound meter, so the meter is not stopped
	 * a second time later.
	 */
	private void stop() {// 停止音频录制
		mHandler.removeCallbacks(mSleepTask);
		mSensor.stop();
	}

	/**
	 * Runnable that only calls stop(); within this class it is removed from the handler but never
	 * posted.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * 播放音频停止
	 */
	protected void mediaPlayer_stop() {
		if (mediaPlayer != null) {
			boolean isPlaying = false;
			// isPlaying can throw IllegalStateException when the player is in a bad state, such as
			// after the completion listener released it; that case counts as not playing, and only
			// a playing player is stopped, released and cleared.
			try {
				isPlaying = mediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
			}
			if (isPlaying) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The top-left back button does the same as the back key: it stops playback, stops and
			// deletes any unsaved take, reports the chosen recording and finishes.
			if (view.getId() == top_bar.getIv_left().getId()) {
				mediaPlayer_stop();
				if (recording) {// 录音中返回: 停止录音和计时, 这段未保存的录音随后删掉
					mc_stop();
					recordingfile = new File(file.getAbsoluteFile() , voiceName);
				}
				if (recordingfile != null && recordingfile.exists()){
					recordingfile.delete();
				}
				if (list.size() != 0) {
					File file = list.get(RecordMusicAdapter.choose);
					if (file.exists()) {
						Intent data = new Intent();
						data.putExtra("ischoose", true);
						data.putExtra("record_uri", file.getAbsolutePath());
						setResult(RESULT_CANCELED, data);
					}
				}
				finishActivity();
			} else if (view.getId() == iv_play.getId()) {
				set_iv2(iv_play);
				// An unsaved take plays in preference to the selected list entry; with no take and
				// an empty list nothing plays.
				if (recordingfile != null) {
					if (recordingfile.exists()) {
						mc_play(recordingfile);
					}
				} else {
					if (list.size() == 0) {
					} else {
						File file = list.get(RecordMusicAdapter.choose);
						if (file.exists()) {
							mc_play(file);
						}
					}
				}
			} else if (view.getId() == tv_record.getId()) {
				// Checked before anything else, so a fourth take is never started.
				if (list.size() == 3) {
					Toast.makeText(RecordMusicActivity.this, "录音数量不能超过3个", Toast.LENGTH_SHORT).show();
					return;
				}
				set_iv();
				mediaPlayer_stop();
				// Any unsaved take from before is deleted here, so each new press of record
				// discards it.
				if (recordingfile != null && recordingfile.exists()){
					recordingfile.delete();
				}
				// The storage check only gates starting; a running take can always be stopped.
				if (!recording) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(RecordMusicActivity.this, "没有SD卡", Toast.LENGTH_LONG)
								.show();
						return;
					}
					recording = true;
					iv_save.setEnabled(false);
					iv_play.setEnabled(false);
					go_recording();
				} else {
					recording = false;
					iv_save.setEnabled(true);
					iv_play.setEnabled(true);
					mc_stop();
					// The finished take is expected in the record folder under voiceName, and play
					// and save are enabled again for it.
					recordingfile = new File(file.getAbsoluteFile() , voiceName);
				}
			}else if(view.getId() == view_right.getId()){
				// Toggles the adapter's static edit flag and redraws the rows; in edit mode a row
				// click leaves the choose index unchanged.
				if (!RecordMusicAdapter.isedit) {
					view_right.setText("取消");
					RecordMusicAdapter.isedit = true;
				} else {
					view_right.setText("编辑");
					RecordMusicAdapter.isedit = false;
				}
				adapter.notifyDataSetChanged();
			}else if(view.getId() == iv_save.getId()){
				set_iv2(iv_save);
				// Saving appends the take and clears recordingfile, so back or the next take will
				// not delete it.
				if (iv_save.isClickable()) {
					if (recordingfile == null) {
						return;
					} else {
						final File file = recordingfile;
						if (file.exists()) {
							list.add(file);
							// The saved take becomes the selected row: with two files already
							// listed it lands at index 2 and choose becomes 2.
							RecordMusicAdapter.choose = list.size() - 1;
							if (loadView.isShown()) {
								loadView.hide();
							}
							adapter.notifyDataSetChanged();// 刷新录音列表
							recordingfile = null;
						}
					}
					tv_time.setText("00:00:00/00:00:30");
					tv_record_tip.setText("准备录制");
					Drawable drawable_record = getResources().getDrawable(
							R.drawable.point_red);
					drawable_record.setBounds(0, 0,
							drawable_record.getMinimumWidth(),
							drawable_record.getMinimumHeight());
					tv_record_tip.setCompoundDrawables(drawable_record, null,
							null, null);
				}
			}
		}
	};
	
	/**
	 * 暂停一段时间再改变ImageView的样式
	 * @param iv
	 */
	protected void set_iv2(final ImageView iv) {
		// Shows the pressed image at once and restores the normal one 300 ms later on the main
		// thread.
		iv.setImageResource(R.drawable.btn_small_pre);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iv.setImageResource(R.drawable.btn_small);
			}
		}, 300);
	}
	/**
	 * 暂停一段时间再改变录音按钮的样式
	 */
	protected void set_iv() {
		iv_record.setImageResource(R.drawable.btn_luyin_pre);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iv_record.setImageResource(R.drawable.btn_luyin);
			}
		}, 300);
	}

	/**
	 * 录音准备开始
	 */
	protected void go_recording() {
		// The countdown begins 300 ms after this call, while the recorder starts at the end of
		// this method.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				limit_time();
			}
		}, 300);// 延时0.3秒
		tv_record.setText("停止");
		tv_record_tip.setText("正在录制");
		Drawable mDrawable1 = getResources().getDrawable(R.drawable.point_green);
		mDrawable1.setBounds(0, 0, mDrawable1.getMinimumWidth(),
				mDrawable1.getMinimumHeight());
		tv_record_tip.setCompoundDrawables(mDrawable1, null, null, null);
		// The take's file name is this clock reading in milliseconds followed by ".mp3".
		startVoiceT = SystemClock.currentThreadTimeMillis();
		voiceName = startVoiceT + ".mp3";
		start(voiceName);
	}

	/**
	 * 播放音频
	 * @param file
	 */
	protected void mc_play(File file) {
		// Any playing clip is stopped first, so only one player plays at a time.
		mediaPlayer_stop();
		mediaPlayer = MediaPlayer.create(RecordMusicActivity.this, Uri.parse(file.getAbsolutePath()));
		if (mediaPlayer == null) {// 空的或无法解码的录音放不出来
			return;
		}
		// When the clip ends, the listener resets and releases the player but leaves the field
		// set, which mediaPlayer_stop then meets through its caught exception.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.reset();
				mediaPlayer.release();
			}
		});
		mediaPlayer.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon,
			long id) {
		// Outside edit mode a click also moves the selection; in either mode the clicked file is
		// played if it exists.
		if (!RecordMusicAdapter.isedit) {
			RecordMusicAdapter.choose = positon;
			adapter.notifyDataSetChanged();
		}
		File file = list.get(positon);
		if (file.exists()) {
			mc_play(file);
		}
	}

	@Override
	public void update() {
		if (list.size() == 0) {
			loadView.showEmpty("暂无相关音频\n快去创建个性录音吧！",
					R.drawable.default_luyin);
		}
		adapter.notifyDataSetChanged();
	}
}
