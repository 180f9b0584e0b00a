package com.dalralio.music1.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.player.AudioPlayer;
import com.dalralio.music1.utils.player.ShadowAudioTrackWrites;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tamsiree.rxkit.RxSPTool;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import Bean.MusicVo_Entity;
import stubs.server.Accounts;
import stubs.server.StandInServer;

/**
 * What the music tests share: an AudioTrack that takes the player's samples at the pace of sound, a member with
 * membership logged in, the home screen and the store it opens, and no favourites or playback left from before.
 */
@Config(shadows = ShadowAudioTrackWrites.class)
public abstract class MusicTestBase extends AppTestBase {
    protected MyApplication app;
    protected MusicService service;

    @Before
    public void freshStart() throws Exception {
        app = MyApplication.getInstance();
        waitUntil(() -> app.getplayService() != null);
        service = app.getplayService();
        x.getDb(app.getDaoConfig()).delete(MusicVo_Entity.class);
    }

    /** A member with a valid membership (not logged in yet). */
    protected static Accounts.Account vip() {
        Accounts.Account member = newMember("123456");
        member.vip_status = 1;
        member.vip_time = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        return member;
    }

    /** The member logged in, playing without a headset (the app's play-mode setting, stored as the app does). */
    protected Accounts.Account member(Accounts.Account member) {
        logIn(member);
        RxSPTool.putString(app, "SPU_PLAY_MODE", "1");
        return member;
    }

    protected Accounts.Account member() {
        return member(vip());
    }

    /** A song of the catalogue as the app reads it from the server. */
    protected static MusicVo_Entity track(String musicId) {
        return StandInServer.GSON.fromJson(StandInServer.GSON.toJson(server.music.track(musicId)), MusicVo_Entity.class);
    }

    /** The next screen the activity started, opened. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " did not open " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The home screen, and from its music button the store. */
    protected MusicStoreListActivity openStore(MainActivity main) {
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        return follow(main, MusicStoreListActivity.class);
    }

    /** A click on a row's xUtils @Event handler, which ignores a click within 300 ms of the one before. */
    protected static void tap(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
    }

    /** The song list of the pager's page at that position, once the pager shows it. */
    protected static ListView page(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        waitUntil(() -> true);
        Fragment page = ((FragmentActivity) pager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_lv)).getRefreshableView();
    }

    /** The songs a list shows (without its pull-to-refresh header and footer). */
    protected static int songs(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static MusicVo_Entity song(ListView list, int row) {
        return (MusicVo_Entity) list.getAdapter().getItem(list.getHeaderViewsCount() + row);
    }

    /** The seconds the player has played since it last reported them. */
    protected static long playedSeconds() {
        try {
            return AudioPlayer.getInstance().getAlreadyPlayingSection();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The song as if downloaded before: the server's file at the song's local path. */
    protected static void downloaded(MusicVo_Entity song) throws Exception {
        String url = song.getUrl();
        File file = new File(StandInServer.DATA, "files/" + url.substring(url.lastIndexOf('/') + 1));
        new File(song.getPath()).getParentFile().mkdirs();
        Files.copy(file.toPath(), new File(song.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
