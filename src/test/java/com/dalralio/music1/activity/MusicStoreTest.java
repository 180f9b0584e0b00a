package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import Bean.MusicVo_Entity;
import stubs.server.Accounts;

public class MusicStoreTest extends MusicTestBase {

    /** J12, the gates of MainActivity.gotoMusicStoreList: login, membership, hearing test, evaluation, then the store. */
    @Test
    public void storeGates() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lastStarted(main);
        main.gotoMusicStoreList();
        assertEquals(LoginActivity.class, lastStarted(main));

        Accounts.Account member = newMember("123456");
        logIn(member);
        assertGate(main, "会员已到期，请充值!", RechargeActivity.class);

        member.vip_status = 1;
        member.test_time = System.currentTimeMillis() + 24 * 3600 * 1000L;
        refreshMember();
        assertGate(main, "重测时间已到，请认真完成测试!", EarTestPrepare.class);

        member.test_time = 0;
        member.need_evaluate = 1;
        refreshMember();
        assertGate(main, "重测时间已到，请认真完成耳鸣评估(4项)!", QuestionWeb2Activity.class);

        member.need_evaluate = 0;
        refreshMember();
        main.gotoMusicStoreList();
        assertEquals(MusicStoreListActivity.class, lastStarted(main));
    }

    /** J12: the store's tabs load their categories from music/list, the most popular from music/listByHot; paging. */
    @Test
    public void storeTabs() {
        member();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = openStore(main).findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals("[自然音, 轻音乐, 中医五音, 流行, 最受欢迎, 我的]", titles.toString());

        ListView nature = page(pager, 0);
        waitUntil(() -> songs(nature) == 20);
        View first = row(nature, 0);
        assertEquals("细雨", text(first, R.id.textview_name));
        assertEquals("523人使用", text(first, R.id.textview_des));
        assertEquals("00:04", text(first, R.id.textview_state));
        pullUp(nature);
        waitUntil(() -> songs(nature) == 24);

        ListView wuyin = page(pager, 2);
        waitUntil(() -> songs(wuyin) == 5);
        assertEquals("宫调", song(wuyin, 0).getName());

        ListView hot = page(pager, 4);
        waitUntil(() -> songs(hot) == 20);
        assertEquals("泉水", song(hot, 0).getName());
        assertEquals(951, song(hot, 0).getHits());
        for (int i = 1; i < 20; i++) {
            assertTrue(song(hot, i - 1).getHits() >= song(hot, i).getHits());
        }
    }

    /** J13: a store row downloads its song: progress in the row, the file, the favourites DB, then it plays. */
    @Test
    public void downloadFromStoreRow() throws Exception {
        member();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicStoreListActivity store = openStore(main);
        ListView nature = page(store.findViewById(R.id.viewpager), 0);
        waitUntil(() -> songs(nature) == 20);
        MusicVo_Entity rain = song(nature, 0), stream = song(nature, 1);
        new File(rain.getPath()).delete();
        new File(stream.getPath()).delete();

        View row = row(nature, 0);
        tap(row.findViewById(R.id.iv_star));
        assertEquals("0%", text(row, R.id.textview_state));
        waitUntil(() -> service.GetPlayIngItem() == rain);
        assertTrue(new File(rain.getPath()).length() > 10000);
        waitUntil(() -> saved().size() == 1);
        assertEquals("细雨", saved().get(0).getName());
        assertEquals("细雨", text(follow(store, PlayingActivity.class).findViewById(R.id.parent), R.id.musicName));

        // once a song has played a while, starting the next one counts it as used (music/downloadHits)
        waitUntil(() -> playedSeconds() >= 1);
        int hits = server.music.track(stream.getMusicId()).hits;
        tap(row(nature, 1).findViewById(R.id.iv_star));
        waitUntil(() -> service.GetPlayIngItem() == stream);
        waitUntil(() -> server.music.track(stream.getMusicId()).hits == hits + 1);
        assertEquals(2, saved().size());
    }

    /** J14: the favourites tab lists the downloaded songs from the DB, plays one, deletes one with its file. */
    @Test
    public void favourites() throws Exception {
        member();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicStoreListActivity store = openStore(main);
        ViewPager pager = store.findViewById(R.id.viewpager);
        ListView nature = page(pager, 0);
        waitUntil(() -> songs(nature) == 20);
        MusicVo_Entity rain = song(nature, 0), stream = song(nature, 1);
        for (MusicVo_Entity song : new MusicVo_Entity[]{rain, stream}) {
            downloaded(song);
            app.saveMusicVoEntityToDB(song);
            waitUntil(() -> saved().stream().anyMatch(f -> f.getMusicId().equals(song.getMusicId())));
        }

        ListView mine = page(pager, 5);
        waitUntil(() -> songs(mine) == 2);
        tap(row(mine, 0).findViewById(R.id.root_view));
        waitUntil(() -> service.GetIsPlayIng());
        assertEquals(song(mine, 0).getMusicId(), service.GetPlayIngItem().getMusicId());
        follow(store, PlayingActivity.class);

        MusicVo_Entity gone = song(mine, 1);
        row(mine, 1).findViewById(R.id.imageview_del).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitUntil(() -> songs(mine) == 1);
        assertFalse(new File(gone.getPath()).exists());
        assertEquals(1, saved().size());
        assertFalse(saved().get(0).getMusicId().equals(gone.getMusicId()));
    }

    /** J17: the category list (MusicCategoryFragment, hosted here as no screen of the app hosts it) opens a category. */
    @Test
    public void categoryListOpensCategory() {
        member();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicCategoryFragment fragment = MusicCategoryFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView categories = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_lv)).getRefreshableView();
        waitUntil(() -> songs(categories) == 4);
        assertEquals("中医五音", text(row(categories, 2), R.id.textview_des1));

        shadowOf(categories).performItemClick(categories.getHeaderViewsCount() + 2);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("554887583", next.getStringExtra("classifyId"));
        ActivityController<MusicStoreSearchActivity> controller =
                Robolectric.buildActivity(MusicStoreSearchActivity.class, next).setup();
        MusicStoreSearchActivity category = controller.get();
        ViewPager pager = category.findViewById(R.id.computer_viewpager);
        ListView songs = page(pager, 0);
        waitUntil(() -> songs(songs) == 5);
        assertEquals("宫调", song(songs, 0).getName());
        controller.pause().stop().destroy();
    }

    /** J18: the older store screen (MusicStoreListActivityBack, no caller) switches and loads its tabs itself. */
    @Test
    public void olderStoreScreen() {
        member();
        MusicStoreListActivityBack back = Robolectric.buildActivity(MusicStoreListActivityBack.class).setup().get();
        ViewPager pager = back.findViewById(R.id.computer_viewpager);
        ListView nature = page(pager, 0);
        waitUntil(() -> songs(nature) == 20);
        back.findViewById(R.id.table_3).performClick();
        waitUntil(() -> pager.getCurrentItem() == 2);
        ListView wuyin = page(pager, 2);
        waitUntil(() -> songs(wuyin) == 5);
    }

    /** J19: the sleep-timer picker lists the choices, marks the current one and returns the picked one. */
    @Test
    public void sleepTimerPicker() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityJumpManager.toTimeCloseActivity(host, 30, 17);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        TimeCloseActivity picker = Robolectric.buildActivity(TimeCloseActivity.class, intent).setup().get();
        ListView choices = picker.findViewById(R.id.lv_time);
        assertEquals(6, choices.getAdapter().getCount());
        assertEquals("30分钟后", text(choices.getChildAt(3), R.id.title));
        assertEquals(View.VISIBLE, choices.getChildAt(3).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.INVISIBLE, choices.getChildAt(4).findViewById(R.id.iv_selected).getVisibility());

        shadowOf(choices).performItemClick(4);
        assertTrue(picker.isFinishing());
        assertEquals(ActivityJumpManager.resultCode_ok, shadowOf(picker).getResultCode());
        assertEquals(60L, shadowOf(picker).getResultIntent().getLongExtra("current_model", -1));
    }

    private static void assertGate(MainActivity main, String toast, Class<? extends Activity> opened) {
        main.gotoMusicStoreList();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(opened, lastStarted(main));
    }

    /** The screen the activity started last (null if none), forgetting the ones before it. */
    private static Class<?> lastStarted(Activity from) {
        Class<?> last = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            try {
                last = Class.forName(next.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return last;
    }

    private List<MusicVo_Entity> saved() {
        try {
            List<MusicVo_Entity> all = x.getDb(app.getDaoConfig()).selector(MusicVo_Entity.class).findAll();
            return all == null ? new ArrayList<>() : all;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The row the list shows for that song. */
    private static View row(ListView list, int song) {
        waitUntil(() -> true);
        return list.getChildAt(list.getHeaderViewsCount() + song - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end and pulls it up, as a finger would. */
    private static void pullUp(ListView list) {
        PullToRefreshListView pull = (PullToRefreshListView) list.getParent().getParent();
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight());
        }
        long now = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }
}
