/*
 * Runs a tinnitus match for one ear. Two seek bars step through fixed frequency and loudness
 * tables, and a background Tone thread plays a sine wave on that ear's channel only, following the
 * chosen values while it plays. showValues is the one place that turns the current indices into
 * labels and into the tone's frequency and level. While the screen is in front, the music volume
 * is held at a fixed share of its maximum, and it is restored on pause. A tone that was playing at
 * pause restarts on resume. OK returns the chosen Hz and dB; the none button returns 0 and 0.
 */
package com.dalralio.music1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.DialogUtil;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

/**
 * 耳鸣匹配测试：用户在当前耳朵上调节纯音的频率和响度，直到与自己的耳鸣相同；
 * 返回 100 及 "tinnitusHZ"、"tinnitusDB"（没有耳鸣时为 0/0）
 */
public class TinnitusTestActivity extends BaseActivity {

	private TopBarView top_bar;
	private TextView tv_ear_title;
	private TextView tv_tinnitus_hz;
	private TextView tv_tinnitus_db;
	private SeekBar seekbar_hz;
	private SeekBar seekbar_db;
	private TextView btn_play;
	private TextView btn_ok;
	private TextView btn_none;
	private Dialog myDialog;

	private int currentEar;// 0：左耳 1：右耳
	/**
	 * Shared with its own audio thread, while start, stop and isPlaying are called from UI
	 * callbacks.
	 */
	private Tone tone;

	/**
	 * 可选的耳鸣频率与响度（响度与纯音测听相同：5~90 dB）
	 */
	private double hzNum[] = { 125, 250, 500, 750, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 10000, 12000 };
	private double dbNum[] = { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90 };
	private int currentHZIndex = 8;// 4000Hz
	private int currentDBIndex = 9;// 50dB
	/**
	 * The user's music volume, saved in onResume and put back in onPause.
	 */
	private int oldVolume = 0;
	private double baseVolume = 0.95;
	/**
	 * Set in onPause when a tone was playing, so that onResume restarts it once.
	 */
	private boolean isBackStartMusic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tinnitus_test);

		currentEar = getIntent().getIntExtra("currentEar", 0);
		tone = new Tone();
		findview();
		// Called after findview so that the labels exist and the tone starts at the default 4000
		// Hz and 50 dB.
		showValues();
	}

	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle("耳鸣匹配");
		top_bar.getIv_left().setImageResource(R.drawable.back);
		top_bar.getIv_left().setOnClickListener(viewOnClickListener);
		top_bar.getIv_left().setVisibility(View.VISIBLE);

		tv_ear_title = (TextView) findViewById(R.id.tv_ear_title);
		tv_ear_title.setText(currentEar == 0 ? "左耳耳鸣匹配" : "右耳耳鸣匹配");
		tv_tinnitus_hz = (TextView) findViewById(R.id.tv_tinnitus_hz);
		tv_tinnitus_db = (TextView) findViewById(R.id.tv_tinnitus_db);

		seekbar_hz = (SeekBar) findViewById(R.id.seekbar_hz);
		seekbar_hz.setMax(hzNum.length - 1);
		// Progress is an index into hzNum, from 0 to 12. It is set before the listener is
		// attached, so showValues is not triggered early.
		seekbar_hz.setProgress(currentHZIndex);
		seekbar_hz.setOnSeekBarChangeListener(seekBarChangeListener);
		seekbar_db = (SeekBar) findViewById(R.id.seekbar_db);
		seekbar_db.setMax(dbNum.length - 1);
		seekbar_db.setProgress(currentDBIndex);
		seekbar_db.setOnSeekBarChangeListener(seekBarChangeListener);

		btn_play = (TextView) findViewById(R.id.btn_play);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		btn_none = (TextView) findViewById(R.id.btn_none);
		btn_play.setOnClickListener(viewOnClickListener);
		btn_ok.setOnClickListener(viewOnClickListener);
		btn_none.setOnClickListener(viewOnClickListener);
	}

	/**
	 * 显示当前频率、响度，并更新正在播放的纯音
	 */
	private void showValues() {
		tv_tinnitus_hz.setText("频率：" + (int) hzNum[currentHZIndex] + "Hz");
		tv_tinnitus_db.setText("响度：" + (int) dbNum[currentDBIndex] + "dB");
		tone.frequency = hzNum[currentHZIndex];
		// The level is relative to the top of the table, 90 dB: 50 dB gives 10^(50/20) /
		// 10^(90/20) = 0.01 of full scale.
		tone.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);
	}

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Any bar other than seekbar_hz is treated as the loudness bar.
			if (seekBar == seekbar_hz) {
				currentHZIndex = progress;
			} else {
				currentDBIndex = progress;
			}
			showValues();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private OnClickListener viewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {
				showQuitDailog();
			} else if (v.getId() == R.id.btn_play) {
				// Toggles the tone; the button text shows what the next tap will do.
				if (tone.isPlaying()) {
					tone.stop();
					btn_play.setText("播放");
				} else {
					tone.start();
					btn_play.setText("停止");
				}
			} else if (v.getId() == R.id.btn_ok) {
				finishTest(hzNum[currentHZIndex], dbNum[currentDBIndex]);
			} else if (v.getId() == R.id.btn_none) {
				finishTest(0, 0);
			}
		}
	};

	/**
	 * 结束测试，返回匹配的耳鸣频率和响度
	 */
	private void finishTest(double hz, double db) {
		// The tone is stopped before finishing so its audio thread does not outlive the screen's
		// result.
		tone.stop();
		Intent intent = new Intent();
		intent.putExtra("tinnitusHZ", hz);
		intent.putExtra("tinnitusDB", db);
		setResult(ActivityJumpManager.resultCode_ok, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 与纯音测听相同的系统音量
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saved each time the screen comes back, so onPause restores the user's latest level.
		oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setDefaultVolume();
		if (isBackStartMusic) {
			isBackStartMusic = false;
			tone.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 还原音量
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The user's volume comes back whenever the screen leaves the front; a playing tone is
		// stopped and flagged so it resumes later.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
		if (tone.isPlaying()) {
			isBackStartMusic = true;
			tone.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tone.stop();
	}

	private void setDefaultVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, a maximum of 15 gives (int)(15 * 0.95) = 14.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * baseVolume), 0);
	}

	/**
	 * levels是静音为0，满音值为1。
	 */
	private double getlevelByDB(double maxDB, double strDB) {
		// Values outside 0 to 90 dB give silence.
		if (strDB < 0 || strDB > 90) {
			return 0;
		}
		return Math.pow(10, strDB / 20) / Math.pow(10, maxDB / 20);
	}

	private void showQuitDailog() {
		// Any earlier dialog is dismissed first, so repeated back presses never stack dialogs.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText(getString(R.string.quit_test));
		myDialog = DialogUtil.createOkCancleDialog2(view, this, getString(R.string.l_tip), new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitDailog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume keys are consumed and the fixed test volume is set again, so loudness stays
			// tied to the chosen dB value.
			RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT,
					true).show();
			setDefaultVolume();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 纯音播放线程：只在当前耳朵的声道播放正弦波
	 */
	private class Tone implements Runnable {
		/**
		 * Non-null while playing; stop clears it, and the run loop ends once it sees null.
		 */
		private volatile Thread thread;
		/**
		 * Written by showValues on the UI thread and read for every sample by the audio thread,
		 * which is why these fields are volatile.
		 */
		private volatile double frequency = 1000;
		private volatile double level = 0;

		void start() {
			// If a thread is already running, a second start does nothing.
			if (thread != null) {
				return;
			}
			thread = new Thread(this, "TinnitusTone");
			thread.start();
		}

		void stop() {
			final Thread t = thread;
			thread = null;
			// Spins until the audio thread has left run, so the AudioTrack is stopped and released
			// before stop returns.
			while (t != null && t.isAlive()) {
				Thread.yield();
			}
		}

		boolean isPlaying() {
			return thread != null;
		}

		@Override
		public void run() {
			int sr = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
			int min_size = AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			int buffer_size = 1024;
			// Doubles from 1024 until it exceeds the minimum; for example, a minimum of 3528 gives
			// 4096.
			while (buffer_size <= min_size) {
				buffer_size *= 2;
			}
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, buffer_size, AudioTrack.MODE_STREAM);
			// If the track cannot be initialised, the thread simply ends.
			if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				audioTrack.release();
				return;
			}
			// 左耳只用左声道，右耳只用右声道
			if (currentEar == 0) {
				audioTrack.setStereoVolume(1, 0);
			} else {
				audioTrack.setStereoVolume(0, 1);
			}
			audioTrack.play();

			// Phase step per sample for 1 Hz; multiplying it by f gives the step for the current
			// frequency.
			final double tbase = 2 * Math.PI / sr;
			short samples[] = new short[buffer_size];
			double f = frequency;
			// The amplitude starts at zero, so each tone fades in toward its target.
			double a = 0;
			double phz = 0;
			while (thread != null) {
				for (int i = 0; i < buffer_size; i++) {
					f += (frequency - f) / 4096; // 平滑改变频率，避免爆音
					// The target amplitude is 0x04000 = 16384 times level. For example, level 0.01
					// aims at about 164, and each sample closes 1/4096 of the remaining gap.
					a += (0x04000 * level - a) / 4096; // 平滑改变响度
					phz += tbase * f;
					// Keeps the phase between -π and π so its precision does not drift over long
					// playback.
					if (phz >= Math.PI) {
						phz -= 2 * Math.PI;
					}
					samples[i] = (short) Math.round(a * Math.sin(phz));
				}
				// The blocking write paces the loop at the playback rate, so the stop flag is
				// checked only between buffers.
				audioTrack.write(samples, 0, buffer_size);
			}
			audioTrack.stop();
			audioTrack.release();
		}
	}
}
