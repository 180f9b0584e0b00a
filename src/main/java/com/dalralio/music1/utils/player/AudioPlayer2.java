/*
 * Plays MPEG audio files by decoding them frame by frame with the javazoom decoder on a background
 * HandlerThread and writing 16-bit stereo PCM to one shared AudioTrack. Before each frame is
 * written, an optional notch filter can process each channel. Left/right balance comes from a
 * stereo volume ratio plus the music stream volume. play creates the thread on first use and hands
 * each file to a MusicRunnable. pause and stop clear its running flag, and PlayContinue posts the
 * same runnable again, which resumes from the current stream position. Progress, completion and
 * errors are sent to a Handler that calls the registered callbacks.
 */
package com.dalralio.music1.utils.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dalralio.music1.MyApplication;
import com.dalralio.music1.utils.DateTimeUtil;

import ddf.minim.effects.NotchFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class AudioPlayer2 
{
	/**
	 * Used only to create the AudioTrack and the first filters; playback later switches to each
	 * frame's own sample rate.
	 */
	private final int SAMPLE_RATE = 44100;
	
	private AudioTrack mAudioTrack;
	private AudioManager mAudioManager;
	
	private MusicRunnable musicRunnable;
	private Handler musicTreadHandler;
	
	
	private boolean isFilterLeft = false;
	private boolean isFilterRight = false;
	private int filterLeftCenterHz = 0;   //陷波器左中心频率
	private int filterLeftBandWidth = 0;  //陷波器左带宽
	private int filterRightCenterHz = 0;  //陷波器右中心频率
	private int filterRightBandWidth = 0; //陷波器右带宽
	
	private int dbLeft = 50;  
	private int dbRight = 50;  //音量
	private float volumeLeft = 1.0f; 
	private float volumeRight = 1.0f;  //左右声道音量比值
	private int audioManagerVolume = 0;
	
	//1:在播放,2:暂停, 3:关闭释放
    private int mPlayState = 3;             
	
    private AudioPlayerCallback audioCallback = null;
	private AudioPlayerProgressCallback mProgressCallback = null;
	
	private final int what_play_over = 1;
	private final int what_play_pause = 2;
	private final int what_play_error = 3;
	private final int what_update_progress = 4;
	@SuppressLint("HandlerLeak")
	private Handler commonMessageHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			switch (msg.what) 
			{
			    case what_play_over:
			    	if(audioCallback!=null)
			    		audioCallback.playOver();
			    	break;
			    case what_play_error:
			    	if(audioCallback!=null)
			    		audioCallback.playFail();
			    	break;
			    case what_update_progress:
			    	// While the state is 1 (playing), the progress update reschedules itself every
			    	// second. playRun removes any pending one when its loop ends.
			    	double _Progress = getPercentCurrentPlay();
			    	if(mProgressCallback!=null)
			    		mProgressCallback.playprogress(_Progress);
			    	if(mPlayState==1)
			    		commonMessageHandler.sendEmptyMessageDelayed(what_update_progress,1000);
			    	break;
			}
		};
	};

    /**
     * 单例
     */
    private static AudioPlayer2 instance;
    private AudioPlayer2(){
    	createAudioTrack();
    	
    	dbLeft = 50;  
    	dbRight = 50;
    	
    	mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    	int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	// With dbLeft 50 and a maximum stream volume of 15: 50/90*15 = 8.33, which truncates to 8.
    	audioManagerVolume = (int)(((double)dbLeft/90d)*max);
    };
    public synchronized static AudioPlayer2 getInstance()
    {
        if (instance == null) {
            instance = new AudioPlayer2();
        }
        return instance;
    }
    
    
    @SuppressWarnings("deprecation")
    private void createAudioTrack() 
    {
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        // Streaming mode with the minimum buffer size; playRun writes frame by frame, and each
        // write is consumed as playback continues.
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
    }

    //*********************外部调用方法begin************************
    public void setAudioPlayerCallback(AudioPlayerCallback _callback) {
    	
    	audioCallback = _callback;
    }
    
    public void setPlayProgressListener(AudioPlayerProgressCallback _callback) {
    	
    	mProgressCallback = _callback;
    }
    
    /**
     * 开始播放
     * @param filePath
     */
    public void play(String filePath) 
    {
    	// The thread is started once and reused, until release quits its looper.
    	if(musicTreadHandler==null){
    		HandlerThread _handlerThread = new HandlerThread("musicTreadThread");
    		_handlerThread.start();
    		musicTreadHandler = new Handler(_handlerThread.getLooper());
    	}
    	
    	// Clearing the flag makes the old loop exit after its current frame. The close is queued
    	// behind that loop on the same serial thread, so the old stream is not closed while a
    	// frame is being read.
    	if(musicRunnable!=null){
			musicRunnable.mThreadRuning = false;
			musicTreadHandler.removeCallbacks(musicRunnable);
			musicTreadHandler.post(musicRunnable::close); //旧曲目停下后关闭其文件流
		}
    	
    	// The constructor opens the file on the caller's thread. The decode loop starts only when
    	// the posted runnable runs.
    	musicRunnable = new MusicRunnable(filePath);
    	musicRunnable.mThreadRuning = true;
    	musicTreadHandler.post(musicRunnable);
    }
    
    /**
     * 继续播放，需要在暂停后调用
     */
    public void PlayContinue(){
    	
    	if(mPlayState==2){
    		
    		if(musicTreadHandler!=null && musicRunnable!=null){
    			
    			musicRunnable.mThreadRuning = true;
    			// Posting the same runnable again continues from where its stream stopped, because
    			// the bitstream and currentByte are kept.
    			musicTreadHandler.post(musicRunnable);
    		}
    	}
    }
    
    /**
     * 音乐文件的跳转
     * @param _percent   百分比(0-1.0)
     */
    public void SetSeekToLocal(double _percent) {
    	
    	if(musicRunnable!=null)	musicRunnable.SetSeekToLocal(_percent);
    }
    
    /**
     * 暂停音乐
     */
    public void pause(){
    	
    	if(mPlayState==1){
    		
    		if(musicTreadHandler!=null && musicRunnable!=null){
    			
    			// When playRun's loop exits with the flag false, it sets the state to 2 and sends
    			// the pause message.
    			musicRunnable.mThreadRuning = false;
    			musicTreadHandler.removeCallbacks(musicRunnable);
    		}
    	}
    }
    
    /**
     * 停止
     */
    public void stop(){
    	
    	// Set before the flag is cleared, so playRun's exit branch keeps the state at 3 instead of
    	// changing it to 2.
    	mPlayState = 3;
    	
    	if(musicRunnable!=null){
			musicRunnable.mThreadRuning = false;
			musicTreadHandler.post(musicRunnable::close); //停下后关闭文件流
		}
    	if(musicTreadHandler!=null){
			musicTreadHandler.removeCallbacks(musicRunnable);
			musicRunnable = null;
		}
    }
    
    /**
     * 释放资源
     */
    public void release(){
    	
    	mPlayState = 3;
    	
    	if(musicRunnable!=null){
			musicRunnable.mThreadRuning = false;
			musicTreadHandler.post(musicRunnable::close); //停下后关闭文件流
		}
    	if(musicTreadHandler!=null){
			musicTreadHandler.removeCallbacks(musicRunnable);
			// quitSafely lets messages that are already due, including the close posted above, run
			// before the looper stops. A later play starts a new thread.
			musicTreadHandler.getLooper().quitSafely(); //先执行已投递的关闭
			musicTreadHandler = null;
			musicRunnable = null;
		}
    }
    
    /**
     * 获取音乐的状态
     * @return 1:在播放,2:暂停,3:关闭
     */
    public int getPlayState() { return mPlayState;  }
    
	/**
	 * 判断是否需要进行音频音调的过滤
	 * @return
	 */
	public boolean isFilterLeft() { return isFilterLeft;  }
	
	/**
	 * 判断是否需要进行音频音调的过滤
	 * @return
	 */
	public boolean isFilterRight() {  return isFilterRight;  }
	
	/**
	 * 左声道不需要进行音频音调的过滤
	 */
	public void setNoFilterLeft() {  isFilterLeft = false;  }
	
	/**
	 * 右声道不需要进行音频音调的过滤
	 */
	public void setNoFilterRight() {  isFilterRight = false;  }
	
	/**
	 * 设置左右声道陷波的频率范围，参数无效时该声道不过滤
	 * @param _LeftLowHz   左声道最低HZ
	 * @param _LeftHighHz  左声道最高HZ
	 * @param _RightLowHz  右声道最低HZ
	 * @param _RightHighHz 右声道最高HZ
	 */
	public void setNotchFilterHz(int _LeftLowHz,int _LeftHighHz, int _RightLowHz,int _RightHighHz) {
		
		// An invalid range only disables the channel. The earlier centre and bandwidth stay, and
		// filters built below still use them.
		if(isParameterTrue( _LeftLowHz, _LeftHighHz)){
			isFilterLeft = true;
			setLeftBandPassHz(_LeftLowHz,_LeftHighHz);
		}
		else
			isFilterLeft = false;
		
		if(isParameterTrue( _RightLowHz, _RightHighHz)){
			isFilterRight = true;
			setRightBandPassHz(_RightLowHz,_RightHighHz);
		}
		else
			isFilterRight = false;
		
		//正在播放的曲目按新参数重建陷波器
		if(musicRunnable!=null) {
			// Rebuilt at the rate of the current filter, so a track running at a frame rate other
			// than 44100 keeps that rate.
			musicRunnable.notchLeft = new NotchFilter(filterLeftCenterHz, filterLeftBandWidth, musicRunnable.notchLeft.sampleRate());
			musicRunnable.notchRight = new NotchFilter(filterRightCenterHz, filterRightBandWidth, musicRunnable.notchRight.sampleRate());
		}
	}
	
	/**
	 * 设置左侧陷波器的频率
	 * @param LowHz    - >此数设置的参数频率过滤
	 * @param HighHz   - <此数设置的参数频率过滤
	 * @return 是否设置成功
	 */
	private boolean setLeftBandPassHz(int LowHz , int HighHz) 
	{
		// Integer maths: 1000 to 2001 Hz gives a bandwidth of 1001 and a centre of 1000 + 500 =
		// 1500.
		filterLeftBandWidth = HighHz - LowHz;
		filterLeftCenterHz = LowHz + filterLeftBandWidth/2;
		return true;
	}
	
	/**
	 * 设置右侧陷波器的频率
	 * @param LowHz    - >此数设置的参数频率过滤
	 * @param HighHz   - <此数设置的参数频率过滤
	 * @return 是否设置成功
	 */
	private boolean setRightBandPassHz(int LowHz , int HighHz) {
		
		filterRightBandWidth = HighHz - LowHz;
		filterRightCenterHz = LowHz + filterRightBandWidth/2;
		return true;
	}
	
	/**
	 * 获取左声道过滤的HZ范围：0：最小，1：最大
	 * @return
	 */
	public int[] getFilterLeftRange() {
		
    	int[] HzRange = new int[]{0,0};
    	// Rebuilt from the centre and half the bandwidth, so an odd width loses a hertz: a centre
    	// of 1500 with a bandwidth of 1001 gives {1000, 2000}.
    	HzRange[0] = filterLeftCenterHz - filterLeftBandWidth/2;
    	HzRange[1] = filterLeftCenterHz + filterLeftBandWidth/2;
    	return HzRange;
	}
	
	/**
	 * 获取右声道过滤的HZ范围：0：最小，1：最大
	 * @return
	 */
	public int[] getFilterRightRange() {
		
    	int[] HzRange = new int[]{0,0};
    	HzRange[0] = filterRightCenterHz - filterRightBandWidth/2;
    	HzRange[1] = filterRightCenterHz + filterRightBandWidth/2;
    	return HzRange;
	}
	
	/**
	 * 设置播放时两个声道的音量,目的是为了左右声道音量平衡
	 * @parma left  Left声道的音量大小  0-90
	 * @parma Right 播放时Right声道的音量大小  0-90
	 */
	public void setMusicDb(int left , int right) 
	{
		// Clamps both values to 0..90 before the ratio is taken.
		if(left<=0) left = 0;
		if(left>90) left = 90;
		if(right<=0) right = 0;
		if(right>90) right = 90;
		
		dbLeft = left;
		dbRight = right;
		
    	int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	/**
    	 * 如果两个声道的音量相等，则
    	 * 1. 将AudioTrack.SetStereoVolume()方法左右声道均设置成1;
    	 * 2. AudioManager.setStreamVolume()方法设置成当前计算后的音量;
    	 */
    	if(dbLeft==dbRight){
    		
    		volumeLeft = 1.0f;
			volumeRight = 1.0f;
	    	audioManagerVolume = (int)(((double)dbLeft/90d)*max);
    	}
    	else if(dbLeft>dbRight){
    		
    		volumeLeft = 1f;
    		// The louder channel stays at 1.0 and the quieter one is scaled by the ratio. With
    		// left 90, right 45 and a maximum of 15: volumeRight is 0.5 and the stream volume is
    		// 15. These values are applied only when playRun starts.
    		volumeRight = (float)dbRight / (float)dbLeft;
			audioManagerVolume = (int)(((double)dbLeft/90d)*max);
    	}
    	else{
    		
    		volumeRight = 1f;
			volumeLeft = (float)dbLeft / (float)dbRight;
			audioManagerVolume = (int)(((double)dbRight/90d)*max);
    	}
	}
	
	/**
	 * 获取左声道音量
	 * @return
	 */
	public int getLeftDb() { return dbLeft; }
	
	/**
	 * 获取右声道音量
	 * @return
	 */
	public int getRightDb() { return dbRight; }
	
	/**
	 * 播放进度
	 * @return
	 */
	public double getPercentCurrentPlay() 
	{
		if(musicRunnable!=null){
			return musicRunnable.getPercentCurrentPlay();
		}
		else
			return 0;
	}
    
    //*********************外部调用方法end************************
    
    /**
     * 判断频率范围参数是否有效
     * @param _lowHZ  最低频率
     * @param _highHZ 最高频率
     * @return       true: _highHZ > 0, _lowHZ >= 0 且 _highHZ >= _lowHZ
     */
    private boolean isParameterTrue(int _lowHZ,int _highHZ) {
    	
    	// Allows low == high, which gives a bandwidth of 0.
    	if(_highHZ<=0 || _lowHZ<0 || _highHZ<_lowHZ)
    		return false;
    	else
    		return true;
    }
    

	/**
	 * Holds one file's decoder, stream, byte counters and filters. The caller's thread writes
	 * mThreadRuning, notchLeft and notchRight while the playback thread reads them, so they are
	 * volatile.
	 */
	class MusicRunnable implements Runnable
	{
		private Bitstream bitstream;
		private Decoder mDecoder;
		private BufferedInputStream inputStream;
		
		public volatile boolean mThreadRuning = true;
		private boolean isPrepare = false;
		
		private long fileTotalByte = 0; //文件总字节
		private long currentByte = 0;   //当前播放的字节数
		
		private boolean isSaveFilterMusic = false;  //是否保存过滤后的音乐文件
		private DataOutputStream dos;
		
		private volatile NotchFilter notchLeft;
		private volatile NotchFilter notchRight;
		
		public MusicRunnable(String filePath) {
			isPrepare = setPlayResource(filePath);
		}
		
		@Override
		public void run() {
			
			if(isPrepare) 
				playRun();
			else {
				sendErrorPlayMessage("Prepare Resource error!");
			}
		};
		
		public double getPercentCurrentPlay() {
			
			double result = 0;
			
			// Progress is the fraction of file bytes consumed: 1,000,000 of 4,000,000 gives 0.25,
			// clamped to 0..1.
			if(currentByte==0 || fileTotalByte==0)
				result = 0;
			else
				result = (double)currentByte/(double)fileTotalByte;
			
			if(result<0) result = 0;
			if(result>1) result = 1;
			
			return result;
		}
		
		/**
		 * 音乐文件的跳转
		 * @param _percent   百分比(0-1.0)
		 */
		public long SetSeekToLocal(double _percent) 
		{
			if(fileTotalByte==0 || _percent<0 || _percent>1)  
				return -1;
			
			if(inputStream ==null) 
				return -1;
			
			//按字节跳跃，期望的字节数 = 百分比*文件总字节
			long _Byte = (long)((double)fileTotalByte*_percent);
			
			try {
				
				synchronized (inputStream) { //与播放线程读帧互斥
					if(_Byte>currentByte)
						currentByte += inputStream.skip(_Byte - currentByte);
					else {
						// Going backwards returns to the mark set at byte 0 and skips forward from
						// there.
						inputStream.reset();
						currentByte = inputStream.skip(_Byte);
					}
					
					return currentByte;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		
		/**
		 * 准备资源,如果出错返回false
		 */
		private boolean setPlayResource(String filePath) 
		{
			// Built from the player's current filter settings at 44100 Hz. playRun rebuilds them
			// if the frames use another rate.
			notchLeft = new NotchFilter(AudioPlayer2.this.filterLeftCenterHz,
											AudioPlayer2.this.filterLeftBandWidth,
													SAMPLE_RATE);
			notchRight = new NotchFilter(AudioPlayer2.this.filterRightCenterHz,
											AudioPlayer2.this.filterRightBandWidth,
													SAMPLE_RATE);
			mDecoder = new Decoder();
			try {
				File file = new File(filePath);
				// A missing file makes run report "Prepare Resource error!" instead of playing.
				if(!file.exists()) return false;

				fileTotalByte = file.length();
				currentByte = 0;
				inputStream = new BufferedInputStream(new FileInputStream(file)) ;
	            // The mark limit is the whole file length, so reset stays valid after any amount
	            // of reading and backward seeks can reach byte 0.
	            inputStream.mark((int) fileTotalByte);
				bitstream = new Bitstream(inputStream);
				
				if(isSaveFilterMusic) {
					
					File saveDir = null;
					File saveFile = null;
		            
					try {
						
						// Creates a "save" folder on external storage and a time-stamped .pcm
						// file, replacing any file with the same name.
						saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/save/");
						saveDir.mkdirs();
						
						saveFile = new File(saveDir,"sf_"+DateTimeUtil.GetNowTime("MMdd_HHmm")+".pcm");
			            if(saveFile.exists()) 
			               saveFile.delete();
			            saveFile.createNewFile();
						
					} catch (IOException e) {
						
						e.printStackTrace();
					}
					
		            dos  = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(saveFile))); 
				}
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		private synchronized void playRun() 
		{
			if(bitstream==null) {
				sendErrorPlayMessage("playRun() bitstream == null");
				return;
			}

			//为了使左右声道音量平衡
			if(mAudioManager!=null) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManagerVolume,0);
				mAudioTrack.setStereoVolume(volumeLeft, volumeRight);
			}
			mAudioTrack.play();
			
			mPlayState = 1;
			commonMessageHandler.sendEmptyMessage(what_update_progress);
            try 
            {
            	// Upper limit on the number of frames one run reads.
            	int _cycnum = Integer.MAX_VALUE;
            	
	            while (mThreadRuning && _cycnum-->0) {
	                Header header;
	                // Shares the stream's lock with SetSeekToLocal, so a seek cannot move the
	                // stream between reading a header and adding its frame size.
	                synchronized (inputStream) { //读帧与跳转互斥
	                	header = bitstream.readFrame();
	                	if (header != null) currentByte += header.framesize;
	                }
	                // A null header means end of stream; the flag is still true, so the exit code
	                // treats it as playback over.
	                if (header == null) break;
	                
	                SampleBuffer output = (SampleBuffer) mDecoder.decodeFrame(header, bitstream);
	                short[] data = output.getBuffer();
	                int length = output.getBufferLength();  //本帧解码出的样本数
	                if (output.getChannelCount() == 1) {  //单声道: 左右声道放同样的样本
	                	data = new short[length * 2];
	                	// Duplicates each mono sample into both slots: indexes 0 and 1 take sample
	                	// 0, and 2 and 3 take sample 1.
	                	for (int i = 0; i < data.length; i++) data[i] = output.getBuffer()[i / 2];
	                	length = data.length;
	                }
	                
	                //按本文件的采样率播放和陷波
	                if (mAudioTrack.getPlaybackRate() != header.frequency())
	                	mAudioTrack.setPlaybackRate(header.frequency());
	                // A file at 48000 Hz changes the track rate and rebuilds both filters, because
	                // the filter maths depends on the sample rate.
	                if (notchLeft.sampleRate() != header.frequency()) {
	                	notchLeft = new NotchFilter(filterLeftCenterHz, filterLeftBandWidth, header.frequency());
	                	notchRight = new NotchFilter(filterRightCenterHz, filterRightBandWidth, header.frequency());
	                }
	                
	                //过滤左右声道的频率
	                if(isFilterLeft || isFilterRight) 
	                {
	                	final float gain=1.0f;
	                	
	                	// Only the first length values are valid, so the buffer is trimmed. Each
	                	// sample is divided by 32768 into roughly -1..1 before filtering.
	                	float[] dataf = shortToFloat(Arrays.copyOf(data, length));
	                	float[][] datas = deinterleaveData(dataf,2);
	                	
	                	//过滤左侧Left
	                	if(isFilterLeft) 
	                		notchLeft.process(datas[0]);
	                	
	                	if(isFilterRight) 
	                		notchRight.process(datas[1]);
	                	
	                	dataf = interleaveData(datas);
	                	
	                	if(data.length<dataf.length)
	                		data = new short[dataf.length];

		                for (int i = 0; i < dataf.length; i++) 
		                	data[i] = (short) (dataf[i] * (32767.0f * gain));
	                }
	                
	                if(isSaveFilterMusic) 
	                {
		                for (int i = 0; i < length; i++) {
		                	// DataOutputStream writes each sample as two bytes, high byte first.
		                	dos.writeShort(data[i]);
		                }
	                }
	                
	                mAudioTrack.write(data, 0, length);
	                // Releases the current frame so the next readFrame can read the one after it.
	                bitstream.closeFrame();
	            }
	            commonMessageHandler.removeMessages(what_update_progress);
	            
	            // The flag is still set only when the stream ended, so this is completion. A
	            // cleared flag means pause() or stop() stopped the loop.
	            if(mThreadRuning) {
	            	mPlayState = 3;
	            	commonMessageHandler.sendEmptyMessage(what_play_over);
	            	close();
	            }
	            else {
	            	if(mPlayState != 3)  //stop()已置为关闭时保持关闭
	            		mPlayState = 2;
	            	commonMessageHandler.sendEmptyMessage(what_play_pause);
	            }
	            if(dos!=null) dos.close();
	            
            } catch (Exception e) {
				// Any decode, write or I/O failure ends this run with the state at 3 and sends the
				// error message; the track is still stopped below.
				sendErrorPlayMessage("playRun() Exception:"+e.getMessage());
            	e.printStackTrace();
            }
            mAudioTrack.stop();
		}
		
		/** 关闭文件流 */
		void close() {
			try {
				if(bitstream!=null) bitstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void sendErrorPlayMessage(String _ErrorMessage)
		{
			// The message text goes in obj, but the handler reads only what and calls playFail.
			mPlayState = 3;
			Message _msg = new Message();
			_msg.what = what_play_error;
			_msg.obj = _ErrorMessage;
			commonMessageHandler.sendMessage(_msg);
		}
		
		/** short类型音乐数据转为float数据.*/
		private float[] shortToFloat(short[] input) {
		  float[] output=new float[input.length];
		  for(int i=0;i<output.length;i++) {
		    output[i]=input[i]/32768f;
		  }
		  return output;
		}
	     
		/** 将音频按声道拆分为float数组.重要*/
		float[][] deinterleaveData(float[] data,int channel) {
		    // Splits interleaved samples per channel: [L0,R0,L1,R1] becomes [[L0,L1],[R0,R1]]. An
		    // odd trailing value is dropped.
		    int samp=data.length/channel;
		    float[][] ret=new float[channel][];
		    for(int i=0;i<channel;i++) {
		      ret[i]=new float[samp];
		    }
		    for(int j=0;j<samp;j++) {
		      for(int i=0;i<channel;i++) {
		        ret[i][j]=data[j*channel+i];
		      }
		    }
		    return ret;
		}
		
		/** 数组还原为立体声*/
		float[] interleaveData(float[][] data) {
		    int channel=data.length;
		    int samp=data[0].length;
		    float[] ret=new float[samp*channel];
		    for(int j=0;j<samp;j++) {
		      for(int i=0;i<channel;i++) {
		        ret[j*channel+i]=data[i][j];
		      }
		    }
		    return ret;
		}
		
	}
}
