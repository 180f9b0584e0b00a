package com.dalralio.music1.utils.player;

/**
 * 播放进度回调
 * 
 */
public interface AudioPlayerProgressCallback {

	/**
	 * @param mProgress 播放进度（0-1.0）
	 */
	public void playprogress(double mProgress);
}
