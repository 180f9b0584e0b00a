/*
 * Runs a pure-tone hearing test for one ear by playing a tone on a background thread through only
 * the left or right channel. Two touch buttons step the tone's loudness down or up through a fixed
 * table of frequencies, and each frequency ends with one recorded frequency/dB pair. When the last
 * frequency finishes, the list is returned to the caller as the activity result. The touch
 * handlers write audio.level and audio.frequency, which the playback thread reads on every sample
 * and glides toward. While the screen is visible, the system music volume is pinned near maximum;
 * it is restored on pause.
 */
package com.dalralio.music1.activity;

import Bean.HZandDBInfoListContainer_Entity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.model.HZandDBInfo;
import com.dalralio.music1.utils.DialogUtil;
import com.dalralio.music1.utils.LocalDisplay;
import com.dalralio.music1.widget.NumberSeekBar;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EarTestingActivity extends BaseActivity {

	private TopBarView top_bar;
	private TextView tv_ear_title;
	private LinearLayout layout_btn;
	private ImageView btn_hear;
	private ImageView btn_no_hear;
	private ImageView btn_start;
	/**
	 * Read from the intent extra "currentEar" (default 0); it picks the title and the channel the
	 * playback thread uses.
	 */
	private int currentEar;// 0：左耳 1：右耳
	private Audio audio;
	private NumberSeekBar view_seekbar;
	private Dialog myDialog;

	/**
	 * 纯音test
	 */
	private double hzNum[] = { 125, 250, 500, 1000, 2000, 4000, 8000 };
	/**
	 * Levels are computed relative to the last entry (90 dB), so 90 dB gives level 1 and every
	 * lower step is quieter.
	 */
	private double dbNum[] = { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90 };
	private int currentHZIndex = 0;
	/**
	 * Index 9 is 50 dB; each new frequency starts again from here.
	 */
	private int currentDBIndex = 9;
	/**
	 * Gets one entry per completed frequency, so a full run holds seven.
	 */
	private ArrayList<HZandDBInfo> record = new ArrayList<HZandDBInfo>();
	private int oldVolume = 0;
	/**
	 * Fraction of the stream maximum; for example, a maximum of 15 gives (int) 14.25 = 14.
	 */
	private double baseVolume = 0.95;

	/**
	 * 保存纯音数据到文件
	 */
	private boolean isSaveFilterMusic = false;// 是否保存滤镜音频数据
	/**
	 * Opened only in onCreate for the left ear when saving is on, and closed by the playback
	 * thread when it exits.
	 */
	private DataOutputStream dos;

	/**
	 * Set when onPause stops a playing tone, so that onResume restarts it.
	 */
	private boolean isBackStartMusic = false;
	/**
	 * Set by the not-hear button; while it is set, the next hear press records the current level
	 * instead of stepping lower.
	 */
	private boolean isBack = false;// 第一次点击能听到或者看不到，再点击都看不到的时候,跳过当前hz

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ear_testing);

		findview();

		currentEar = this.getIntent().getIntExtra("currentEar", 0);
		if (currentEar == 0) {
			tv_ear_title.setText(R.string.left_ear_test);
		} else {
			tv_ear_title.setText(R.string.right_ear_test);
		}

		audio = new Audio();
		audio.mute = false;
		audio.waveform = Audio.SINE;
		// Starting level: 10^(50/20) / 10^(90/20) = 0.01.
		audio.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);
		audio.frequency = hzNum[currentHZIndex];

		/**
		 * 初始化文件数据流
		 */
		if (isSaveFilterMusic && currentEar == 0) {

			try {

				// Any earlier file is deleted and recreated, so the stream holds only this run's
				// big-endian 16-bit samples.
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/save/");
				dir.mkdirs();
				File file = new File(dir, "pureTone.pcm");
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();

				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saved before it is overridden, so onPause can put it back.
		oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setDefaultVolume();

		if (isBackStartMusic) {
			isBackStartMusic = false;
			if (audio != null) {
				if (!audio.isPlaying()) {
					audio.start();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// 还原音量
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);

		if (audio != null) {
			if (audio.isPlaying()) {
				isBackStartMusic = true;
				audio.stop();
			}
		}

	}

	/**
	 * 设置默认音量
	 */
	private void setDefaultVolume() {

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * baseVolume), 0);

	}

	private void findview() {

		top_bar = (TopBarView) findViewById(R.id.top_bar);

		top_bar.setTitle(getString(R.string.hearing_test));
		top_bar.getIv_left().setOnClickListener(viewOnClickListener);
		top_bar.getIv_left().setVisibility(View.VISIBLE);

		view_seekbar = (NumberSeekBar) findViewById(R.id.view_seekbar);
		view_seekbar.setTextSize(LocalDisplay.dip2px(this, 16));
		view_seekbar.setTextColor(getResources().getColor(R.color.app_maincolor));
		view_seekbar.setMyPadding(10, 10, 10, 10);
		view_seekbar.setImagePadding(0, 1);
		view_seekbar.setTextPadding(0, 0);
		// The bar only shows progress and cannot be dragged.
		view_seekbar.setEnabled(false);
		view_seekbar.setMax(100);
		view_seekbar.setProgress(0);

		tv_ear_title = (TextView) findViewById(R.id.tv_ear_title);

		layout_btn = (LinearLayout) findViewById(R.id.layout_btn);
		btn_hear = (ImageView) findViewById(R.id.btn_hear);
		btn_no_hear = (ImageView) findViewById(R.id.btn_no_hear);
		btn_start = (ImageView) findViewById(R.id.btn_start);

		btn_hear.setOnTouchListener(hearOnTouchListener);
		btn_no_hear.setOnTouchListener(noHearOnTouchListener);
		btn_start.setOnClickListener(viewOnClickListener);

	}

	/**
	 * 判断test是否结束 是否达到最高频率和最大DB值 第一次点听到，在听到之后还听到 第二次点击看不到，连续看不到
	 * 
	 * @param isHearBtn
	 *            true 听到按钮
	 */
	private boolean isOver(boolean isHearBtn) {

		// The test can only end at the last frequency (8000 Hz). It ends when hear follows a
		// not-hear press, when the level is already at 90 dB, or when hear is pressed at 5 dB.
		if (currentHZIndex == hzNum.length - 1) {

			if (isHearBtn) {
				if (isBack) {
					return true;
				}
			}

			if (currentDBIndex == dbNum.length - 1 || (isHearBtn && currentDBIndex == 0)) {
				return true;
			}

		}

		return false;

	}

	/**
	 * 听到按钮
	 */
	private OnTouchListener hearOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only ACTION_DOWN acts. Returning true consumes the gesture so that ACTION_UP arrives
			// and restores the image.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				btn_hear.setImageResource(R.drawable.test_blue_pre);

				if (audio == null) {
					return true;
				}

				// 判断是否达到最高频率和最大DB值
				if (!isOver(true)) {

					// Example: hear at 50 dB steps down to 45. If not-hear has already moved the
					// level up to 55, hear records 55 and moves on to the next frequency at 50 dB.
					// Hear at 5 dB records 5.
					if (!isBack && currentDBIndex != 0) {
						currentDBIndex--;
					} else {
						// 当前frequency合格
						record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));
						currentDBIndex = 9;
						currentHZIndex++;
						isBack = false;
						// Index 3, for example, shows 3 * 100 / 7 = 42 percent.
						view_seekbar.setProgress(getNowPro());
					}

					// 重置
					audio.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);
					audio.frequency = hzNum[currentHZIndex];

				} else {

					// 当前frequency合格
					record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));

					view_seekbar.setProgress(100);

					finishTest();

				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_hear.setImageResource(R.drawable.test_blue);
			}

			return true;
		}
	};

	/**
	 * 仿佛按钮
	 */
	private OnTouchListener noHearOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				btn_no_hear.setImageResource(R.drawable.test_yellow_pre);

				if (audio == null) {
					return true;
				}

				// 点击仿佛按钮，后面就不可能是听到按钮
				isBack = true;

				// 判断是否达到最高频率和最大DB值
				if (!isOver(false)) {

					// Steps up 5 dB. At 90 dB there is no louder step, so 90 is recorded and the
					// next frequency begins.
					if (currentDBIndex < dbNum.length - 1) {
						currentDBIndex++;
					} else if (currentDBIndex == dbNum.length - 1) {
						// 当前frequency合格
						record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));
						currentDBIndex = 9;
						currentHZIndex++;

						isBack = false;
						view_seekbar.setProgress(getNowPro());
					}

					// 重置
					audio.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);
					audio.frequency = hzNum[currentHZIndex];

				} else {

					// 当前frequency合格
					record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));

					view_seekbar.setProgress(100);

					finishTest();

				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_no_hear.setImageResource(R.drawable.test_yellow);
			}

			return true;
		}
	};

	private OnClickListener viewOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {
				showQuitDailog();
			} else if (v.getId() == btn_start.getId()) {
				// The button is hidden right after this, so one playback thread is started per
				// test.
				audio.start();
				btn_start.setVisibility(View.GONE);
				layout_btn.setVisibility(View.VISIBLE);
				view_seekbar.setProgress(0);
				getNowPro();
			}
		}
	};

	/**
	 * 结束test
	 */
	private void finishTest() {

		// Stops the thread and clears audio so that later touches and lifecycle calls do nothing.
		if (audio != null) {
			audio.stop();
			audio = null;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("earTestRecordList", new HZandDBInfoListContainer_Entity().setRecord(record));
		intent.putExtras(bundle);
		setResult(ActivityJumpManager.resultCode_ok, intent);

		finish();
	}

	/**
	 * region The Audio Playback Thread.
	 */
	protected class Audio implements Runnable {
		protected static final int SINE = 0;
		protected static final int SQUARE = 1;
		protected static final int SAWTOOTH = 2;

		/**
		 * Volatile so the playback loop sees stop() clear it and leaves its loop.
		 */
		protected volatile Thread thread;
		protected boolean mute;
		protected int waveform;
		protected double frequency;
		protected double level;

		/**
		 * Tracks start/stop calls on the UI thread, not whether the playback thread is still
		 * alive.
		 */
		private boolean isStarting = false;

		public Audio() {
			mute = false;
			waveform = 0;
			frequency = 440;
			// onCreate replaces this with a 0..1 value, because processAudio multiplies level by
			// 0x4000 itself.
			level = 0x04000;
		}

		/**
		 * 生成音频，并播放音频
		 */
		protected void start() {
			thread = new Thread(this, "Audio");
			thread.start();
			isStarting = true;
		}

		protected void stop() {
			// The calling thread yields until the playback thread finishes its current write and
			// releases the track.
			final Thread t = thread;
			thread = null;
			isStarting = false;
			while (t != null && t.isAlive()) {
				Thread.yield();
			}
		}

		/**
		 * 判断是否在播放
		 */
		protected boolean isPlaying() {
			return isStarting;
		}

		public void run() {
			processAudio();
		}

		private AudioTrack audioTrack;

		protected void processAudio() {

			int sr = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);

			int min_size = AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

			// 取大于最小缓冲区的第一个2的幂，没有则为0
			int buffer_size = 0;
			// Example: a minimum of 3528 bytes gives 4096.
			for (int bs = 1024; bs <= 32 * 1024; bs *= 2) {
				if (bs > min_size) {
					buffer_size = bs;
					break;
				}
			}

			// Radians per sample per hertz: 1000 Hz at 48000 Hz advances about 0.131 rad per
			// sample.
			final double tbase = 2 * Math.PI / sr;
			double f = frequency;
			double phz = 0; // 初相位

			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, buffer_size, AudioTrack.MODE_STREAM);
			if (audioTrack == null) {
				return;
			}
			// An uninitialized track is released and the thread ends without playing.
			if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				audioTrack.release();
				return;
			}

			// 左耳只用左声道，右耳只用右声道
			if (currentEar == 0) {
				int leftVol = 1;
				int rightVol = 0;
				// The track is mono; these gains send it to one side only.
				audioTrack.setStereoVolume(leftVol, rightVol);
			} else {
				int leftVol = 0;
				int rightVol = 1;
				audioTrack.setStereoVolume(leftVol, rightVol);
			}

			audioTrack.play();

			short samples[] = new short[buffer_size];

			double a = 0;
			while (thread != null) {
				for (int i = 0; i < buffer_size; i++) {
					// One-pole smoothing moves 1/4096 of the gap per sample, about 85 ms at 48
					// kHz.
					f += (frequency - f) / 4096; // Interpolate to avoid clicks
													// if frequency is
													// changed.
					final double pinc = tbase * f;
					double am = mute ? 0 : level;
					// Target amplitude is 16384 * level: 16384 at 90 dB and about 164 at 50 dB.
					a += (0x04000 * am - a) / 4096; // Interpolate to avoid
													// clicks if mute is
													// changed.
					if (phz >= Math.PI) {
						phz += pinc;
						phz -= 2 * Math.PI;
					} else {
						phz += pinc;
					}

					switch (waveform) {
					case SINE:
						samples[i] = (short) Math.round(a * Math.sin(phz) + 0);
						break;
					case SQUARE:
						// Square wave taken from the sign of the phase.
						samples[i] = (short) (phz > 0 ? a : -a);
						break;
					case SAWTOOTH:
						samples[i] = (short) Math.round(a * phz / Math.PI);
						break;
					}
				}

				// Samples are written to the file only for the left ear, and only while the stream
				// is open.
				if (isSaveFilterMusic) {
					if (dos != null) {
						if (currentEar == 0) {
							for (int i = 0; i < buffer_size; i++) {
								try {
									dos.writeShort(samples[i]);
								} catch (IOException e) {
									e.printStackTrace();
									break;
								}
							}
						}
					}

				}

				// Blocks until the track has room, which paces the loop to the playback rate.
				audioTrack.write(samples, 0, buffer_size);
			}

			// Runs only after stop() has cleared the thread field.
			audioTrack.stop();
			audioTrack.release();

			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	// endregion

	/**
	 * levels是静音为0，满音值为1。
	 * 
	 * @param strDB
	 *            dB值
	 */
	private double getlevelByDB(double maxDB, double strDB) {
		double level = 0;

		// Values outside 0..90 dB give silence.
		if (strDB < 0 || strDB > 90) {
			return 0;
		}

		// Example: 5 dB against 90 gives 10^-4.25, about 0.000056.
		level = Math.pow(10, strDB / 20) / Math.pow(10, maxDB / 20);

		return level;
	}

	/**
	 * 获得当前总进度
	 */
	private int getNowPro() {
		// Seven frequencies give steps of about 14.3; the clamps keep the result within 0..100.
		double after = currentHZIndex * (100.0 / hzNum.length);
		if (after > 100) {
			after = 100;
		}
		if (after < 0) {
			after = 0;
		}
		return (int) after;
	}

	private void showQuitDailog() {

		// Dismisses an earlier dialog so that only one is shown at a time.
		if (myDialog != null) {
			myDialog.dismiss();
		}

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText(getString(R.string.quit_test));

		myDialog = DialogUtil.createOkCancleDialog2(view, this, getString(R.string.l_tip),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// The tone keeps playing while the dialog is open; only confirming calls
						// finishActivity.
						finishActivity();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});

		myDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the playback thread if the test is left before it finishes.
		if (audio != null) {
			audio.stop();
			audio = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the quit dialog. Volume keys are consumed, and the volume is reset so
		// every step keeps the same loudness.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitDailog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT,
					true).show();
			setDefaultVolume();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT,
					true).show();
			setDefaultVolume();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
