/*
 * Declares two no-argument playback notifications: playback ended, or playback failed.
 */
package com.dalralio.music1.utils.player;

/**
 * 播放回调
 * 
 */
public interface AudioPlayerCallback {

	public void playOver();
	
	public void playFail();
}
