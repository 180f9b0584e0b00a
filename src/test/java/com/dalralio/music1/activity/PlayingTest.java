package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalralio.music1.R;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import Bean.MusicVo_Entity;
import stubs.server.Accounts;
import stubs.server.PlayLogApi;

public class PlayingTest extends MusicTestBase {

    /** From a store row to the playing screen: song, times, cover, previous/next, pause, seek, mode, list. */
    @Test
    public void playingScreen() throws Exception {
        ListView nature = firstStorePage();
        MusicVo_Entity rain = song(nature, 0), stream = song(nature, 1);
        // Both files are placed before the star clicks that start playback.
        downloaded(rain);
        downloaded(stream);
        click(shown(nature, 0).findViewById(R.id.iv_star));
        click(shown(nature, 1).findViewById(R.id.iv_star));
        PlayingActivity playing = next(store, PlayingActivity.class);
        TextView name = playing.findViewById(R.id.musicName);
        ImageView cover = playing.findViewById(R.id.imageview_diskface);
        ImageView start = playing.findViewById(R.id.startButton);
        SeekBar seek = playing.findViewById(R.id.seekBar);
        waitUntil(() -> service.GetIsPlayIng());
        // Row 1's star was clicked last, so 溪流 is the song playing.
        assertEquals("溪流", name.getText().toString());
        assertEquals("00:04", text(playing, R.id.allTime));
        assertEquals(R.drawable.play_backgroud, shadowOf(cover.getDrawable()).getCreatedFromResId());

        // previous and next; 细雨 carries its cover in the file
        playing.findViewById(R.id.imageview_up).performClick();
        waitUntil(() -> name.getText().toString().equals("细雨"));
        // -1 means the cover drawable was not built from a resource, so it came from the song
        // file.
        assertEquals(-1, shadowOf(cover.getDrawable()).getCreatedFromResId());
        playing.findViewById(R.id.imageview_next).performClick();
        waitUntil(() -> name.getText().toString().equals("溪流"));

        // pause, seek to the middle, play on: the time follows
        start.performClick();
        // Wait for state 2 after the pause click. The play icon checked below belongs to this
        // state.
        waitUntil(() -> service.getPlayState() == 2);
        assertEquals(R.drawable.play_music_play, shadowOf(start.getBackground()).getCreatedFromResId());
        seek.setProgress(seek.getMax() / 2);
        // setProgress does not call onStopTrackingTouch, and that is where the seek happens, so it
        // is called by hand as if a finger lifted.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        start.performClick();
        waitUntil(() -> service.GetIsPlayIng());
        assertEquals(R.drawable.play_music_pause, shadowOf(start.getBackground()).getCreatedFromResId());
        // One second of main-looper time lets the time label refresh before it is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(StringUtils.GetsongTime(seek.getProgress()), text(playing, R.id.time));
        // Allows up to 400 progress units below the middle, so a seek that lands a little early
        // still passes.
        assertTrue(seek.getProgress() >= seek.getMax() / 2 - 400);

        // play mode: random, single, in order
        View mode = ((TopBarView) playing.findViewById(R.id.top_view)).getIv_right();
        // Each click shows the next mode's toast. After the third, 顺序播放, the service mode reads 1.
        for (String shown : new String[]{"随机播放", "单曲循环", "顺序播放"}) {
            mode.performClick();
            assertEquals(shown, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, service.getNow_mode());

        // the play list: both songs, the playing one marked; a row plays its song
        playing.findViewById(R.id.textview_bofanglist).performClick();
        PopupWindow popup = shadowOf(playing.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.playlist);
        // Only the two starred songs are listed, 细雨 first and 溪流 second.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String song = text(row, R.id.musicname);
            assertEquals(i == 0 ? "细雨" : "溪流", song);
            // The nowplaying marker must be visible on exactly the row whose name matches the
            // service's current song.
            assertEquals(song.equals(service.Getthisplay_songname()),
                    row.findViewById(R.id.nowplaying).getVisibility() == View.VISIBLE);
        }
        shadowOf(list).performItemClick(0);
        waitUntil(() -> !popup.isShowing());
        assertEquals("细雨", name.getText().toString());

        // the player's notification swiped away: its delete broadcast reaches MusicService.NoticeCancelBroadcastReceiver
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the deleteIntent of notification 99999 does what a swipe does. After idling,
        // that notification must be gone.
        shadowOf(notifications).getNotification(99999).deleteIntent.send();
        idle();
        assertNull(shadowOf(notifications).getNotification(99999));
    }

    /** Songs deleted from the favourites leave the play list; in single-song repeat the playing song stays,
     *  and in random mode a list emptied under its last song ends with that song. */
    @Test
    public void playListAfterDeletes() throws Exception {
        ListView nature = firstStorePage();
        MusicVo_Entity[] songs = {song(nature, 0), song(nature, 1), song(nature, 2)};
        for (int row = 0; row < 3; row++) {
            downloaded(songs[row]);
            // Each song is saved to the database before its star is clicked.
            app.saveMusicVoEntityToDB(songs[row]);
            click(shown(nature, row).findViewById(R.id.iv_star));
        }
        PlayingActivity playing = next(store, PlayingActivity.class);
        TextView name = playing.findViewById(R.id.musicName);
        View mode = ((TopBarView) playing.findViewById(R.id.top_view)).getIv_right();
        mode.performClick();
        mode.performClick();
        // Two clicks from the starting mode reach single-song repeat, as the toast confirms.
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        // After clicking row 1's star again, 溪流 is the song playing, which the checks below rely
        // on.
        click(shown(nature, 1).findViewById(R.id.iv_star));
        ListView mine = page(store.findViewById(R.id.viewpager), 5);
        // Page 5 is the favourites tab. Its three rows are awaited before any delete.
        waitUntil(() -> rows(mine) == 3);

        // 细雨, before the playing 溪流, deleted: the play list shows the other two; next (one song repeating) keeps 溪流
        unfavourite(mine, songs[0]);
        playing.findViewById(R.id.textview_bofanglist).performClick();
        PopupWindow popup = shadowOf(playing.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.playlist);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("溪流", text(first, R.id.musicname));
        assertEquals(View.VISIBLE, first.findViewById(R.id.nowplaying).getVisibility());
        // The popup is closed before next is pressed.
        popup.getContentView().findViewById(R.id.view_close).performClick();
        playing.findViewById(R.id.imageview_next).performClick();
        waitUntil(() -> service.GetIsPlayIng());
        assertEquals("溪流", name.getText().toString());

        // random mode, both deleted: the song playing plays to its end, then nothing
        mode.performClick();
        mode.performClick();
        // Two more clicks move from single repeat to random.
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        unfavourite(mine, songs[1]);
        unfavourite(mine, songs[2]);
        // With the last favourites gone, the song playing runs to its end and the service reaches
        // state 3.
        waitUntil(() -> service.getPlayState() == 3);
        Thread.sleep(200); // the player's "over" message, sent right after, handled
        idle();
        // Nothing is left in the play list to move on to.
        assertEquals(0, service.Getlistsize());
    }

    /** Deletes the song from the favourites tab: a long press on its delete icon, confirmed. */
    private static void unfavourite(ListView mine, MusicVo_Entity song) {
        // The count is taken before the delete so the wait below can see it drop by exactly one.
        int rows = rows(mine);
        int row = 0;
        // The search runs until it finds the musicId, so the song must be in the list.
        while (!song(mine, row).getMusicId().equals(song.getMusicId())) {
            row++;
        }
        // Only a long press on the delete icon opens the confirm dialog. Its positive button
        // performs the delete.
        shown(mine, row).findViewById(R.id.imageview_del).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitUntil(() -> rows(mine) == rows - 1);
    }

    /** The sleep timer, picked from the playing screen's top bar, pauses the music when it runs out. */
    @Test
    public void sleepTimer() throws Exception {
        ListView nature = firstStorePage();
        downloaded(song(nature, 0));
        click(shown(nature, 0).findViewById(R.id.iv_star));
        PlayingActivity playing = next(store, PlayingActivity.class);
        View start = playing.findViewById(R.id.startButton);
        waitUntil(() -> service.GetIsPlayIng());

        // 20 minutes, then 10 instead: at 9:59 it plays, at 10:00 it is paused as the pause button does
        pickSleepTimer(playing, 0, 2);
        pickSleepTimer(playing, 2, 1);
        // At 9:59 of looper time the ten-minute timer must not have fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9 * 60 + 59));
        waitUntil(() -> service.GetIsPlayIng() && service.getPercentCurrentPlay() < 0.5);
        // Two more seconds pass the 10:00 mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> service.getPlayState() == 2);
        assertEquals(R.drawable.play_music_play, shadowOf(start.getBackground()).getCreatedFromResId());

        // played on: 10 minutes, then 不开启 cancels it (the picker ticks 不开启 again once a timer ran out)
        start.performClick();
        pickSleepTimer(playing, 0, 1);
        pickSleepTimer(playing, 1, 0);
        // Eleven minutes is past the cancelled ten, so playback still running shows the timer is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        waitUntil(() -> service.GetIsPlayIng());
    }

    /** Opens the picker from the top bar's right text, checks the ticked row and picks a row. */
    private static void pickSleepTimer(PlayingActivity playing, int ticked, int pick) {
        ((TopBarView) playing.findViewById(R.id.top_view)).getTv_right().performClick();
        TimeCloseActivity picker = next(playing, TimeCloseActivity.class);
        ListView choices = picker.findViewById(R.id.lv_time);
        // Six choices, and exactly the expected one shows iv_selected. getChildAt needs all six
        // rows laid out.
        assertEquals(6, choices.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(i == ticked, choices.getChildAt(i).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE);
        }
        shadowOf(choices).performItemClick(pick);
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the playing screen by hand, because Robolectric does
        // not pass results between these activities.
        shadowOf(playing).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Playback needs a headset, the stimulator (not here) or the play-mode setting. */
    @Test
    public void playbackNeedsHeadsetOrPlayMode() throws Exception {
        // Logs in without member(), so SPU_PLAY_MODE is not set here.
        logIn(vip());
        MusicVo_Entity song = track("10029");
        downloaded(song);
        int position = service.addPlayItem(song);
        // With no headset and no play mode, PlaycurPosition returns false and nothing plays.
        assertFalse(service.PlaycurPosition(position, true));
        assertEquals("请检查耳机是否连接!", ShadowToast.getTextOfLatestToast());
        assertFalse(service.GetIsPlayIng());

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // Only the wired headset changed, and the same position now starts.
        assertTrue(service.PlaycurPosition(position, true));
        waitUntil(() -> service.GetIsPlayIng());
    }

    /** Every 25 s MusicService reports the seconds played; the home tab shows the day's treatment; 403 logs out. */
    @Test
    public void listeningTimeReported() throws Exception {
        Accounts.Account member = member();
        server.playLog.add(member.vipId, PlayLogApi.today(), 1, 2 * 3600 - 61); // 118 minutes, one left
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView minutes = main.findViewById(R.id.textview_dingshi);
        // Seeded 2 × 3600 − 61 = 7139 s is 118 min 59 s, shown as whole minutes: 118.
        waitUntil(() -> minutes.getText().toString().equals("118"));
        MusicVo_Entity song = track("10029");
        downloaded(song);
        service.PlaycurPosition(service.addPlayItem(song), true);
        waitUntil(() -> playedSeconds() >= 2);
        // The seconds played are kept so the server total can be checked to include at least them.
        long played = playedSeconds();

        // 25 s of looper time triggers the periodic report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        waitUntil(() -> minutes.getText().toString().equals("治疗结束"));
        // The server total must be at least the seeded 7139 s plus what had been played, so the
        // report reached it.
        assertTrue(server.playLog.seconds(member.vipId, PlayLogApi.today()) >= 2 * 3600 - 61 + played);
        // at minute 119 the app pauses for a rest
        waitUntil(() -> service.getPlayState() == 2);

        // played on, then a login elsewhere: the next report answers 403 and the app logs out and ends
        service.playContinue();
        // A second server login for the same member makes the next report answer 403.
        server.accounts.login(member.mobile, member.password);
        waitUntil(() -> playedSeconds() >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        waitUntil(() -> "该账户异地登录,被迫下线!!".equals(ShadowToast.getTextOfLatestToast()));
        // One more second lets the logout after the toast finish, so exits records an event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(exits.events.isEmpty());
    }
}
