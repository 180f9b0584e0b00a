package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import Bean.MusicVo_Entity;

public class PlayingTest extends MusicTestBase {

    /** J15: from a store row to the playing screen: song, times, cover, previous/next, pause, seek, mode, list. */
    @Test
    public void playingScreen() throws Exception {
        member();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicStoreListActivity store = openStore(main);
        ListView list = page(store.findViewById(R.id.viewpager), 0);
        waitUntil(() -> songs(list) == 20);
        MusicVo_Entity rain = song(list, 0), stream = song(list, 1);
        downloaded(rain);
        downloaded(stream);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.iv_star).performClick();
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.iv_star).performClick();
        PlayingActivity playing = follow(store, PlayingActivity.class);
        TextView name = playing.findViewById(R.id.musicName);
        ImageView cover = playing.findViewById(R.id.imageview_diskface);
        waitUntil(() -> service.GetIsPlayIng());
        System.out.println("SCRATCH name=" + name.getText() + " all=" + ((TextView) playing.findViewById(R.id.allTime)).getText()
                + " time=" + ((TextView) playing.findViewById(R.id.time)).getText() + " cover=" + cover.getDrawable() + " res=" + shadowOf(cover.getDrawable()).getCreatedFromResId());

        playing.findViewById(R.id.imageview_up).performClick();
        waitUntil(() -> name.getText().toString().equals(rain.getName()));
        System.out.println("SCRATCH name=" + name.getText() + " cover=" + cover.getDrawable() + " res=" + shadowOf(cover.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("SCRATCH time=" + ((TextView) playing.findViewById(R.id.time)).getText() + " seek=" + ((SeekBar) playing.findViewById(R.id.seekBar)).getProgress() + "/" + ((SeekBar) playing.findViewById(R.id.seekBar)).getMax());
    }
}
