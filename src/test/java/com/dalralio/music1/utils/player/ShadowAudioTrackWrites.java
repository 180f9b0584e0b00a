package com.dalralio.music1.utils.player;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;

/**
 * Test helper: Robolectric's AudioTrack takes no short[] writes. This one takes them as a device's streaming
 * AudioTrack does (blocking for the time the stereo samples last at the track's playback rate, 44.1 kHz unless set)
 * and keeps the first samples handed to it after a test's record(seconds), and the rate they were written at.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackWrites extends ShadowAudioTrack {
    private static short[] recorded;
    private static int count;
    private static int rate;
    private int playbackRate = 44100;

    /** Keeps the next samples written (interleaved left, right), up to the given length of sound. */
    public static synchronized void record(double seconds) {
        recorded = new short[(int) (seconds * 44100) * 2];
        count = 0;
    }

    /** The samples kept so far. */
    public static synchronized short[] recorded() {
        return Arrays.copyOf(recorded, count);
    }

    /** The playback rate of the track when the last kept samples were written. */
    public static synchronized int rate() {
        return rate;
    }

    @Implementation
    protected int native_set_playback_rate(int sampleRateInHz) {
        playbackRate = sampleRateInHz;
        return 0;
    }

    @Implementation
    protected int native_get_playback_rate() {
        return playbackRate;
    }

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
                                     boolean isBlocking) {
        synchronized (ShadowAudioTrackWrites.class) {
            if (recorded != null) {
                int kept = Math.min(sizeInShorts, recorded.length - count);
                System.arraycopy(audioData, offsetInShorts, recorded, count, kept);
                count += kept;
                if (kept > 0) rate = playbackRate;
            }
        }
        try {
            Thread.sleep(sizeInShorts / 2 * 1000L / playbackRate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }
}
