package com.dalralio.music1.utils.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.dalralio.music1.activity.MusicTestBase;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import Bean.MusicVo_Entity;
import stubs.server.Accounts;

/**
 * The member's notch bands and volume reach the samples and the music stream: a song of two tones (1000 Hz and
 * 4000 Hz in both channels) loses the tone at the notch of each ear, and keeps the other. A mono 22.05 kHz file plays
 * as it is in both players.
 */
public class NotchFilterTest extends MusicTestBase {

    @Test
    public void notchRemovesTheToneAtItsFrequencyOnly() throws Exception {
        Accounts.Account member = vip();
        // The left band brackets 1000 Hz and the right band 4000 Hz, each by ±100 Hz.
        member.left_min_val = 900;
        member.left_max_val = 1100;
        member.right_min_val = 3900;
        member.right_max_val = 4100;
        member.left_volume = 80;
        member.right_volume = 60;
        member(member);
        MusicVo_Entity tones = track("10029");
        downloaded(tones);

        // Played before the filter is set, this is the unfiltered reference.
        short[] plain = play(tones);
        service.setPlayerFilterParams(); // as the stimulation tab does
        assertArrayEquals(new int[]{900, 1100}, service.getFilterLeftRange());
        assertArrayEquals(new int[]{3900, 4100}, service.getFilterRightRange());
        short[] filtered = play(tones);

        // left ear: 1000 Hz gone (below 1 %), 4000 Hz kept; right ear the other way round
        assertTrue(power(filtered, 0, 1000) < power(plain, 0, 1000) / 100);
        assertTrue(power(filtered, 0, 4000) > power(plain, 0, 4000) / 2);
        assertTrue(power(filtered, 1, 4000) < power(plain, 1, 4000) / 100);
        assertTrue(power(filtered, 1, 1000) > power(plain, 1, 1000) / 2);
        // the music stream at the louder ear's volume, 80 of the player's 145
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Integer division: with a stream maximum of 15, 80 * 15 / 145 = 8.
        assertEquals(80 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 145, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * A mono 22.05 kHz file (a 1000 Hz tone) plays in both ears at its own rate through both players; notches set on
     * AudioPlayer2 while it plays take hold at that rate; stopped, each player reports closed and has closed the file.
     */
    @Test
    public void monoFileAtItsOwnRateAndStop() throws Exception {
        member();
        MusicVo_Entity song = track("10029");
        new File(song.getPath()).getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("/tone-mono-22k.mp3"), new File(song.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Path file = new File(song.getPath()).toPath().toRealPath();

        // the music service's AudioPlayer: the same samples in both ears, at 22.05 kHz
        ShadowAudioTrackWrites.record(0.25);
        service.PlaycurPosition(service.addPlayItem(song), true);
        waitUntil(() -> ShadowAudioTrackWrites.recorded().length == 44100 / 2);
        short[] both = ShadowAudioTrackWrites.recorded();
        assertEquals(22050, ShadowAudioTrackWrites.rate());
        // The recording is interleaved stereo: even indexes left, odd indexes right.
        for (int i = 0; i < both.length; i += 2) {
            assertEquals(both[i], both[i + 1]);
        }
        service.stop();
        // Waits until no descriptor of this process still points at the file.
        waitUntil(() -> opened(file) == 0);
        assertEquals(3, service.getPlayState());

        // AudioPlayer2 (CBT audio; one per process, so made afresh here, not with an earlier test's AudioTrack):
        // the left notch on the tone takes it away, the right one elsewhere keeps it
        Field instance = AudioPlayer2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AudioPlayer2 player = AudioPlayer2.getInstance();
        player.play(file.toString());
        waitUntil(() -> player.getPlayState() == 1);
        // The notches are set before recording starts, so the whole recording is filtered.
        player.setNotchFilterHz(900, 1100, 3900, 4100);
        ShadowAudioTrackWrites.record(0.5);
        waitUntil(() -> ShadowAudioTrackWrites.recorded().length == 44100);
        short[] notched = ShadowAudioTrackWrites.recorded();
        assertEquals(22050, ShadowAudioTrackWrites.rate());
        // 1000 Hz at 22.05 kHz is 2000 Hz on power()'s 44.1 kHz scale
        assertTrue(power(notched, 0, 2000) < power(notched, 1, 2000) / 100);
        player.stop();
        waitUntil(() -> opened(file) == 0);
        assertEquals(3, player.getPlayState());
    }

    /** How many of this process's open files are that file (Linux). */
    private static long opened(Path file) {
        return Arrays.stream(new File("/proc/self/fd").listFiles()).filter(fd -> {
            try {
                return Files.readSymbolicLink(fd.toPath()).equals(file);
            } catch (IOException e) {
                return false; // closed meanwhile
            }
        }).count();
    }

    /** The first second of the song as the AudioTrack receives it. */
    private short[] play(MusicVo_Entity song) {
        ShadowAudioTrackWrites.record(1.0);
        service.PlaycurPosition(service.addPlayItem(song), true);
        // 44100 * 2 shorts is one second of 44.1 kHz stereo.
        waitUntil(() -> ShadowAudioTrackWrites.recorded().length == 44100 * 2);
        service.pause();
        waitUntil(() -> service.getPlayState() == 2);
        return ShadowAudioTrackWrites.recorded();
    }

    /** Power of one channel at a frequency (Goertzel) over 0.25 s to 1 s, past the decoder's and filters' start. */
    private static double power(short[] stereo, int channel, double hz) {
        // Goertzel coefficient 2·cos(2πf/44100). For 1000 Hz that is 2·cos(0.1425) ≈ 1.980.
        double coefficient = 2 * Math.cos(2 * Math.PI * hz / 44100);
        double s1 = 0, s2 = 0;
        // Starts at frame 11025 (0.25 s). The number of frames is half the number of shorts.
        for (int frame = 44100 / 4; frame < stereo.length / 2; frame++) {
            double s0 = stereo[frame * 2 + channel] + coefficient * s1 - s2;
            s2 = s1;
            s1 = s0;
        }
        // Squared magnitude, not normalised: it is only compared with other values over the same
        // span.
        return s1 * s1 + s2 * s2 - coefficient * s1 * s2;
    }
}
