/*
 * Covers the music store under Robolectric: its tabs and paging, downloading and playing from a
 * row, the favourites tab, the category list, the older store screen, and the play state shown in
 * rows. The helpers inherited from MusicTestBase open the store, pick pages, rows and songs, and
 * reach the playback service. The tests wait on the stub server's log, the service's state and the
 * favourites DB. saved reads that DB on each call, so tests can wait on it changing.
 */
package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import Bean.MusicVo_Entity;

/**
 * Inherits the store field, the service, app and the page and row helpers from MusicTestBase.
 */
public class MusicStoreTest extends MusicTestBase {

    /** The store's tabs load their categories from music/list, the most popular from music/listByHot; paging. */
    @Test
    public void storeTabs() {
        // A valid member is needed before the store opens, as the home tab's gates require.
        member();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = openStore(main).findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // The tab order fixes the page indexes the other tests use: 0 for the first category, 2
        // for the five-tone category, 4 for the hot list and 5 for favourites.
        assertEquals("[自然音, 轻音乐, 中医五音, 流行, 最受欢迎, 我的]", titles.toString());

        ListView nature = page(pager, 0);
        // Row text is checked against the stub server's own hit count for that track, so it tracks
        // what the server returns.
        waitUntil(() -> rows(nature) == 20);
        View first = shown(nature, 0);
        assertEquals("细雨", text(first, R.id.textview_name));
        assertEquals(server.music.track(song(nature, 0).getMusicId()).hits + "人使用", text(first, R.id.textview_des));
        assertEquals("00:04", text(first, R.id.textview_state));
        // The first page holds 20 songs and the second holds 4, so one pull brings the rows to 24.
        pullUp(nature);
        waitUntil(() -> rows(nature) == 24);
        assertLastCallHttps("/api/music/list");
        // past the last page nothing comes, and the next pull asks for that page again
        for (int pull = 0; pull < 2; pull++) {
            // The log size is taken before each pull, so only requests made by this pull count.
            int asked = server.log().size();
            pullUp(nature);
            // The test waits for the refresh to end as well as for the request, so the next pull
            // is not made while one is still running.
            waitUntil(() -> !((PullToRefreshListView) nature.getParent().getParent()).isRefreshing()
                    && server.log().subList(asked, server.log().size()).stream().anyMatch(l -> l.contains("/music/list ")));
            // An empty page 3 does not advance the page counter, so each later pull asks for page
            // 3 again.
            assertTrue(lastCall("/api/music/list"), lastCall("/api/music/list").endsWith("page=3}"));
        }

        ListView wuyin = page(pager, 2);
        waitUntil(() -> rows(wuyin) == 5);
        assertEquals("宫调", song(wuyin, 0).getName());

        ListView hot = page(pager, 4);
        waitUntil(() -> rows(hot) == 20);
        assertLastCallHttps("/api/music/listByHot");
        // There are 19 neighbour comparisons over the 20 rows, checking that hits never rise going
        // down the list.
        for (int i = 1; i < 20; i++) {
            assertTrue(song(hot, i - 1).getHits() >= song(hot, i).getHits());
        }
    }

    /** A store row downloads its song: progress in the row, the file, the favourites DB, then it plays. */
    @Test
    public void downloadFromStoreRow() throws Exception {
        // The files are deleted first, so the clicks below have to download the songs rather than
        // play stored copies.
        ListView nature = firstStorePage();
        MusicVo_Entity rain = song(nature, 0), stream = song(nature, 1);
        new File(rain.getPath()).delete();
        new File(stream.getPath()).delete();

        View row = shown(nature, 0);
        click(row.findViewById(R.id.iv_star));
        // The row shows "0%" at once, before any bytes have arrived.
        assertEquals("0%", text(row, R.id.textview_state));
        waitUntil(() -> service.GetPlayIngItem() == rain);
        // More than 10000 bytes shows that real audio was written, not an empty file.
        assertTrue(new File(rain.getPath()).length() > 10000);
        waitUntil(() -> saved().size() == 1);
        assertEquals("细雨", saved().get(0).getName());
        assertEquals("细雨", text(next(store, PlayingActivity.class).findViewById(R.id.parent), R.id.musicName));

        // once a song has played a while, starting the next one counts it as used (music/downloadHits)
        waitUntil(() -> playedSeconds() >= 1);
        // The count is read before the click, so the wait below checks for exactly one added hit
        // on the song just started.
        int hits = server.music.track(stream.getMusicId()).hits;
        click(shown(nature, 1).findViewById(R.id.iv_star));
        waitUntil(() -> service.GetPlayIngItem() == stream);
        waitUntil(() -> server.music.track(stream.getMusicId()).hits == hits + 1);
        assertEquals(2, saved().size());
    }

    /** The favourites tab lists the downloaded songs from the DB, plays one, deletes one with its file. */
    @Test
    public void favourites() throws Exception {
        member();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicStoreListActivity store = openStore(main);
        ViewPager pager = store.findViewById(R.id.viewpager);
        ListView nature = page(pager, 0);
        waitUntil(() -> rows(nature) == 20);
        MusicVo_Entity rain = song(nature, 0), stream = song(nature, 1);
        // Each song is written to its path and saved to the DB, and the test waits until the DB
        // lists it before going on.
        for (MusicVo_Entity song : new MusicVo_Entity[]{rain, stream}) {
            downloaded(song);
            app.saveMusicVoEntityToDB(song);
            waitUntil(() -> saved().stream().anyMatch(f -> f.getMusicId().equals(song.getMusicId())));
        }

        // Page 5 is the favourites tab, listing the two saved songs.
        ListView mine = page(pager, 5);
        waitUntil(() -> rows(mine) == 2);
        click(shown(mine, 0).findViewById(R.id.root_view));
        waitUntil(() -> service.GetIsPlayIng());
        assertEquals(song(mine, 0).getMusicId(), service.GetPlayIngItem().getMusicId());
        next(store, PlayingActivity.class);

        MusicVo_Entity gone = song(mine, 1);
        // The delete icon reacts to a long click, and its dialog must be confirmed before the row,
        // file and DB entry are removed.
        shown(mine, 1).findViewById(R.id.imageview_del).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitUntil(() -> rows(mine) == 1);
        assertFalse(new File(gone.getPath()).exists());
        assertEquals(1, saved().size());
        assertFalse(saved().get(0).getMusicId().equals(gone.getMusicId()));
    }

    /** The category list (MusicCategoryFragment, hosted here as no screen of the app hosts it) opens a category. */
    @Test
    public void categoryListOpensCategory() {
        member();
        // A plain FragmentActivity hosts the fragment, and commitNow adds it synchronously, so
        // getView is ready on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicCategoryFragment fragment = MusicCategoryFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView categories = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_lv)).getRefreshableView();
        waitUntil(() -> rows(categories) == 4);
        assertLastCallHttps("/api/category/list");
        assertEquals("中医五音", text(row(categories, 2), R.id.textview_des1));

        // ListView positions count its header views, so the header count is added to reach the
        // third category.
        shadowOf(categories).performItemClick(categories.getHeaderViewsCount() + 2);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("554887583", next.getStringExtra("classifyId"));
        ActivityController<MusicStoreSearchActivity> controller =
                Robolectric.buildActivity(MusicStoreSearchActivity.class, next).setup();
        MusicStoreSearchActivity category = controller.get();
        ViewPager pager = category.findViewById(R.id.computer_viewpager);
        ListView songs = page(pager, 0);
        waitUntil(() -> rows(songs) == 5);
        assertEquals("宫调", song(songs, 0).getName());
        // The controller is taken through pause, stop and destroy so the screen releases what it
        // registered before the next test.
        controller.pause().stop().destroy();
    }

    /** The older store screen (MusicStoreListActivityBack, no caller) switches and loads its tabs itself. */
    @Test
    public void olderStoreScreen() {
        member();
        ActivityController<MusicStoreListActivityBack> controller =
                Robolectric.buildActivity(MusicStoreListActivityBack.class).setup();
        MusicStoreListActivityBack back = controller.get();
        ViewPager pager = back.findViewById(R.id.computer_viewpager);
        ListView nature = page(pager, 0);
        waitUntil(() -> rows(nature) == 20);
        // The table_3 view switches the pager to index 2, the five-tone tab.
        back.findViewById(R.id.table_3).performClick();
        waitUntil(() -> pager.getCurrentItem() == 2);
        ListView wuyin = page(pager, 2);
        waitUntil(() -> rows(wuyin) == 5);
        controller.pause().stop().destroy();
        // After destroy the screen must no longer be registered with EventBus.
        assertFalse(EventBus.getDefault().isRegistered(back));
    }

    /** The store's and the favourites' rows show their song playing or paused, also in a store opened again. */
    @Test
    public void rowsShowPlayState() throws Exception {
        member();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        // A store is opened with its favourites page built, then destroyed, and must be
        // unregistered from EventBus; the second store must still show correct states.
        ActivityController<MusicStoreListActivity> closed =
                Robolectric.buildActivity(MusicStoreListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        page(closed.get().findViewById(R.id.viewpager), 5);
        closed.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(closed.get()));

        // This assigns the inherited store field, which the next call uses to find the playing
        // screen.
        store = openStore(main);
        ViewPager pager = store.findViewById(R.id.viewpager);
        ListView light = page(pager, 1);
        waitUntil(() -> rows(light) == 6);
        MusicVo_Entity moon = song(light, 0);
        downloaded(moon);
        app.saveMusicVoEntityToDB(moon);
        click(shown(light, 0).findViewById(R.id.iv_star));
        View start = next(store, PlayingActivity.class).findViewById(R.id.startButton);
        waitUntil(() -> playedSeconds() >= 1);
        start.performClick();
        // Clicking the start button after a second of play pauses it, and state 2 is what the
        // row's paused text follows.
        waitUntil(() -> service.getPlayState() == 2);
        assertEquals("暂停播放", text(shown(light, 0), R.id.textview_state));

        ListView mine = page(pager, 5);
        waitUntil(() -> rows(mine) == 1);
        click(shown(mine, 0).findViewById(R.id.root_view));
        waitUntil(() -> service.GetIsPlayIng());
        assertEquals("正在播放", text(shown(mine, 0), R.id.textview_state));
    }

    /**
     * Reads every saved MusicVo_Entity through app's DAO config. A null result becomes an empty
     * list, and any DB error becomes an AssertionError, so waitUntil lambdas can call it directly.
     */
    private List<MusicVo_Entity> saved() {
        try {
            List<MusicVo_Entity> all = x.getDb(app.getDaoConfig()).selector(MusicVo_Entity.class).findAll();
            return all == null ? new ArrayList<>() : all;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
