package com.dalralio.music1.activity;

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
    /** The store opened by firstStorePage */
    protected MusicStoreListActivity store;

    @Before
    public void freshStart() throws Exception {
        // The play service may not be bound yet when a test starts, so wait until getplayService
        // returns it before keeping it.
        app = MyApplication.getInstance();
        waitUntil(() -> app.getplayService() != null);
        service = app.getplayService();
        // Every stored MusicVo_Entity row is deleted, so star clicks in one test never meet
        // favourites saved by an earlier one.
        x.getDb(app.getDaoConfig()).delete(MusicVo_Entity.class);
    }

    /** The member logged in, playing without a headset (the app's play-mode setting, stored as the app does). */
    protected Accounts.Account member(Accounts.Account member) {
        logIn(member);
        // Play mode "1" lets playback start without a headset. playbackNeedsHeadsetOrPlayMode logs
        // in without this setting and expects the headset toast.
        RxSPTool.putString(app, "SPU_PLAY_MODE", "1");
        return member;
    }

    protected Accounts.Account member() {
        return member(vip());
    }

    /** A song of the catalogue as the app reads it from the server. */
    protected static MusicVo_Entity track(String musicId) {
        // The JSON round trip builds a new MusicVo_Entity, so a test can change it without
        // touching the server's catalogue.
        return StandInServer.GSON.fromJson(StandInServer.GSON.toJson(server.music.track(musicId)), MusicVo_Entity.class);
    }

    /** The home screen, and from its music button the store. */
    protected MusicStoreListActivity openStore(MainActivity main) {
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        return next(main, MusicStoreListActivity.class);
    }

    /** The member logged in, the home screen, the store it opens, and the store's first page once it lists its songs. */
    protected ListView firstStorePage() {
        member();
        store = openStore(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Page 0's list is filled asynchronously, so its 20 rows are awaited before any test reads
        // them.
        ListView nature = page(store.findViewById(R.id.viewpager), 0);
        waitUntil(() -> rows(nature) == 20);
        return nature;
    }

    /** The song list of the pager's page at that position, once the pager shows it. */
    protected static ListView page(ViewPager pager, int position) {
        // Jump without smooth scrolling, then idle, so the page's fragment exists before it is
        // looked up by tag.
        pager.setCurrentItem(position, false);
        idle();
        // Tags follow FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form. A page
        // that was never created gives null here and a NullPointerException on the next call.
        Fragment page = ((FragmentActivity) pager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_lv)).getRefreshableView();
    }

    protected static MusicVo_Entity song(ListView list, int row) {
        // Row numbers skip the header views, so row 0 is the first song.
        return (MusicVo_Entity) list.getAdapter().getItem(list.getHeaderViewsCount() + row);
    }

    /** The row the list shows for that song, laid out. */
    protected static View shown(ListView list, int song) {
        idle();
        // getChildAt counts only laid-out children, so the first visible position is subtracted. A
        // song scrolled out of view gives null.
        return list.getChildAt(list.getHeaderViewsCount() + song - list.getFirstVisiblePosition());
    }

    /** The seconds the player has played since it last reported them. */
    protected static long playedSeconds() {
        try {
            // The checked exception is wrapped so this can be called inside waitUntil lambdas.
            return AudioPlayer.getInstance().getAlreadyPlayingSection();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The song as if downloaded before: the server's file at the song's local path. */
    protected static void downloaded(MusicVo_Entity song) throws Exception {
        String url = song.getUrl();
        // The source file is named by the URL's last segment. A URL without '/' uses the whole
        // string, since lastIndexOf returns -1.
        File file = new File(StandInServer.DATA, "files/" + url.substring(url.lastIndexOf('/') + 1));
        // Files.copy does not create missing parent directories, so they are made first.
        new File(song.getPath()).getParentFile().mkdirs();
        Files.copy(file.toPath(), new File(song.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
