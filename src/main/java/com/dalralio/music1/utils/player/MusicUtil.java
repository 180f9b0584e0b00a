/*
 * Reads an .mp3 file with jaudiotagger and copies its duration in milliseconds, its byte size and
 * its first embedded artwork into a MusicVo_Entity. Bad input or a failed read leaves the entity
 * untouched.
 */
package com.dalralio.music1.utils.player;

import Bean.MusicVo_Entity;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.datatype.Artwork;

public class MusicUtil {

	/**
	 * 读取mp3文件的时长、大小和封面图片，填充到musicVo_entity
	 *
	 * @param file mp3文件
	 * @param musicVo_entity 要填充的实体
	 */
	public static void fullMusicInfo(File file, MusicVo_Entity musicVo_entity) {
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			return;
		}
		// Only lower-case or upper-case .mp3 endings pass, so a name like song.Mp3 returns early.
		if (!file.isFile() || !(file.getAbsolutePath().endsWith(".mp3")||file.getAbsolutePath().endsWith(".MP3"))) {
			return;
		}
		MP3File mp3_file = null;
		int totalProgress = 0;
		double totalProgress1=0.00;
		long size = 0;
		byte[] imgByteArray=null;
		try {
			// A read error or a failed cast is caught here, leaving mp3_file null so nothing is
			// set.
			mp3_file = (MP3File) AudioFileIO.read(file);
		} catch (Exception e) {
			e.printStackTrace();
			mp3_file = null;
		}
		if(mp3_file!=null){
			try{
				// A v2 tag is consulted only when no v1 tag is present.
				if (mp3_file.hasID3v1Tag()) {
					Artwork artwork = mp3_file.getTag().getFirstArtwork();
					if (artwork != null) {
						imgByteArray = artwork.getBinaryData();
					}
				}else if (mp3_file.hasID3v2Tag()) {
					Artwork artwork = mp3_file.getID3v2Tag().getFirstArtwork();
					if (artwork != null) {
						imgByteArray = artwork.getBinaryData();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			//得到文件的时间
			MP3AudioHeader mp3AudioHeader =  mp3_file.getMP3AudioHeader();
			if(mp3AudioHeader!=null){
				totalProgress1 = mp3AudioHeader.getPreciseTrackLength();
			}
			// Seconds become truncated milliseconds: 215.4567 s gives 215456.
			totalProgress = (int) (totalProgress1*1000);
			
			//得到文件大小
			size = file.length();

			// imgByteArray is still null when no artwork was found.
			musicVo_entity.setTotalProgress(totalProgress);
			musicVo_entity.setSize(size);
			musicVo_entity.setImgByteArray(imgByteArray);
		}
	}

}
