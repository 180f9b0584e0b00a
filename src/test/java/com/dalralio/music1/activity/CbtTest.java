package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import Bean.Article_CBT_Entity;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.TopBarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Accounts;

/** The CBT tab's two chapter lists, their order rule, and the two chapter screens that mark a chapter read. */
public class CbtTest extends AppTestBase {
    /**
     * The toast shown when a chapter is tapped before it has been unlocked.
     */
    private static final String LOCKED = "本章节未被激活，请按顺序阅读学习！";

    @Test
    public void chaptersOpenInOrderAndAreMarkedRead() {
        Accounts.Account member = newMember("123456");
        logIn(member);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_index_cbt).performClick();
        idle();
        shadowOf(main).clearNextStartedActivities();   // the storage permission request at start
        Fragment cbt = main.getSupportFragmentManager().findFragmentByTag(IndexCBTFragment.TAG);

        // 耳鸣认知: the member's chapters, the first one open; a chapter opens ArticleDetailActivity3 and is read
        PullToRefreshListView em = cbt.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.pull_lv);
        ListView emList = em.getRefreshableView();
        // The list fills asynchronously; four rows means the server's answer has arrived.
        waitUntil(() -> rows(emList) == 4);
        assertEquals("什么是耳鸣", chapter(emList, 1).getArticle().getTitle());
        assertTrue(chapter(emList, 1).isOk());
        emList.performItemClick(null, 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity3.class.getName(), intent.getComponent().getClassName());
        ArticleDetailActivity3 article = Robolectric.buildActivity(ArticleDetailActivity3.class, intent).setup().get();
        assertEquals("什么是耳鸣", ((TopBarView) article.findViewById(R.id.top_view)).getTv_tital().getText().toString());
        assertTrue(shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("articleId=emrz1"));
        // The read mark is sent in the background, so the test waits for the server to record it.
        waitUntil(() -> server.article.isRead(member.vipId, "emrz1"));

        // 行为治疗: the second chapter refuses to open while the first is not done
        cbt.getView().findViewById(R.id.view_table_2).performClick();
        PullToRefreshListView xw = cbt.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.pull_lv);
        ListView xwList = xw.getRefreshableView();
        waitUntil(() -> rows(xwList) == 3);
        assertFalse(chapter(xwList, 2).isOk());
        // The locked chapter only shows a toast and starts no activity.
        xwList.performItemClick(null, 3, 0);
        assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the first chapter opens the audio player, which plays it and marks it read on the server
        xwList.performItemClick(null, 2, 0);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioDetailPlayer.class.getName(), intent.getComponent().getClassName());
        ActivityController<AudioDetailPlayer> player = Robolectric.buildActivity(AudioDetailPlayer.class, intent).setup();
        ImageView play = player.get().findViewById(R.id.imageview_play);
        // The pause icon shows that playback has begun.
        waitUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play_music_pause);
        assertEquals("跟随声音的起伏, 慢慢吸气、呼气。", text(player.get(), R.id.textview_des));
        waitUntil(() -> server.article.isRead(member.vipId, "xwzl1"));
        player.pause().stop().destroy();

        // pulled down, the list comes again from the server: the first chapter is done, so the second one opens
        Article_CBT_Entity before = chapter(xwList, 2);
        pullDown(xw);
        waitUntil(() -> !xw.isRefreshing() && rows(xwList) == 3 && chapter(xwList, 2) != before);
        assertTrue(chapter(xwList, 2).isOk());
        xwList.performItemClick(null, 3, 0);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("xwzl2", ((Article_CBT_Entity) intent.getSerializableExtra("Article")).getArticle().getArticleId());

        // the tab's view made anew (detached and attached again) still has its two pages
        main.getSupportFragmentManager().beginTransaction().detach(cbt).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(cbt).commitNow();
        assertEquals(2, ((ViewPager) cbt.getView().findViewById(R.id.computer_viewpager)).getAdapter().getCount());
    }

    private static Article_CBT_Entity chapter(ListView list, int position) {
        return (Article_CBT_Entity) list.getAdapter().getItem(position);
    }

    /** A finger pull from the top of the list down, released. */
    private static void pullDown(View view) {
        // A press at y = 10, ten moves 60 px and 20 ms apart up to y = 610, then a release at 240
        // ms: a pull of 600 px.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 10 + 60 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 100, 610, 0));
    }
}
