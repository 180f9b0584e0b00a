/*
 * Records microphone audio as AAC in an MPEG-4 file inside a folder on external storage. start
 * opens the file and sets up the recorder in the order MediaRecorder requires (source, format,
 * encoder, output, prepare, start) and does nothing while a recording is active. stop releases
 * both the recorder and the file and can be called at any time, including from start's failure
 * path.
 */
package com.dalralio.music1.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音工具类: 用麦克风录音到 SD卡/MusicTherapy_Record/文件名
 */
public class SoundMeter {

    private MediaRecorder mRecorder = null;
    private FileOutputStream mOutput = null;

    public void start(String name) {
        // A second start while recording is ignored, so the first file keeps recording.
        if (mRecorder == null) {
            try {
                // The folder must already exist; otherwise opening the stream fails and the catch
                // cleans up.
                mOutput = new FileOutputStream(Environment.getExternalStorageDirectory() + "/MusicTherapy_Record/" + name);
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // The recorder writes through this stream's descriptor, so the stream must stay
                // open until stop().
                mRecorder.setOutputFile(mOutput.getFD());
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                // Tears down whatever was created before the failure, so a later start can try
                // again.
                stop();
            }
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {// 录音时间太短时 stop 会抛异常
                e.printStackTrace();
            }
            // Runs even if stop() threw, so the recorder is released either way.
            mRecorder.release();
            mRecorder = null;
        }
        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOutput = null;
        }
    }
}
