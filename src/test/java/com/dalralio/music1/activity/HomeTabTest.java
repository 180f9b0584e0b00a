package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.MyScrollLayout;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxfeature.activity.ActivityScanerCode;
import com.yanzhenjie.permission.runtime.Permission;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Accounts;
import stubs.server.PlayLogApi;

/** The home tab (IndexFirstFragment) of a member, its numbers from the server and its entries. */
public class HomeTabTest extends AppTestBase {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms. Because DAY is a long, sums with
     * System.currentTimeMillis() stay in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** MainActivity asks for storage as it starts, through a screen of AndPermission's that its own thread starts at
     *  any time: granted, no such screen comes between the ones the entries start. */
    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
    }

    /**
     * Renders a timestamp as yyyy-MM-dd in the JVM's default time zone. This is the form the
     * screen's date fields are compared against.
     */
    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    @Test
    public void homeShowsTodaysMinutesDatesAndEntries() {
        Accounts.Account member = vip();
        // The re-test is set two days ahead so its field shows a date rather than 已过期.
        member.test_time = System.currentTimeMillis() + 2 * DAY;
        logIn(member);
        // 29 minutes played today, logged on the server after the login: the screen must ask the server for them
        server.playLog.add(member.vipId, PlayLogApi.today(), 1, 29 * 60 + 10);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView minutes = main.findViewById(R.id.textview_dingshi);
        // 29 min 10 s is 1750 s, and it shows as "29": only whole minutes count. Waited for, since
        // the answer comes from the server after start-up.
        waitUntil(() -> "29".equals(minutes.getText().toString()));
        assertEquals(day(member.vip_time), text(main, R.id.tv_huiyuan_time));
        assertEquals(day(member.test_time), text(main, R.id.textview_chongceshijian));
        // the 30th minute of a block pauses the music with a reminder
        waitUntil(() -> "温馨提醒:已治疗30分钟，请让您的耳朵休息下吧!".equals(ShadowToast.getTextOfLatestToast()));

        // ad pager: a swipe moves the current dot to the second page
        MyScrollLayout ads = main.findViewById(R.id.relativeLayout_adv).findViewById(R.id.ScrollLayout);
        swipeLeft(ads);
        ImageView dot2 = main.findViewById(R.id.relativeLayout_adv).findViewById(R.id.iv_point2);
        // page_sign_1 marks the current page. The check compares the resource the drawable was
        // created from.
        assertEquals(R.drawable.page_sign_1, shadowOf(dot2.getDrawable()).getCreatedFromResId());

        // a re-test that has fallen due shows as 已过期
        member.test_time = System.currentTimeMillis() - DAY;
        // This changes only the server's record. The screen sees it only when it asks again.
        refreshMember();
        // The wait below is on identity, not equals: it ends once the app holds a different member
        // object. Reading the text earlier could see the old date.
        Object before = MyApplication.getInstance().getVipVo_entity();
        controller.pause().resume();   // back on the tab, it also asks for the member again: wait for that answer
        waitUntil(() -> MyApplication.getInstance().getVipVo_entity() != before);
        assertEquals("已过期", text(main, R.id.textview_chongceshijian));

        // entries (the re-test not due)
        member.test_time = System.currentTimeMillis() + DAY;
        // The re-test is set one day ahead again, so the entries below are not turned away by the
        // due-test gate.
        refreshMember();
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        assertEquals(MusicStoreListActivity.class, lastStarted(main));
        main.findViewById(R.id.relativelayout_ermingceshi).performClick();
        assertEquals(EarTestPrepare.class, lastStarted(main));
        main.findViewById(R.id.relativelayout_ermingpinggu).performClick();
        assertEquals(QuestionWeb2Activity.class, lastStarted(main));

        // The camera is granted before the click, so no permission screen comes before the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        ((TopBarView) main.findViewById(R.id.top_view)).getIv_right().performClick();
        // The scanner does not start within the click itself, so the test waits for it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The scanner must stay open after it is built.
        assertFalse(next(main, ActivityScanerCode.class).isFinishing());
    }

    /** The music store opens, and its songs play, only for a logged-in member with a valid package, the re-test
     *  not due and the evaluation done. */
    @Test
    public void musicStoreGates() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        // With no one logged in, the store entry leads to login.
        assertEquals(LoginActivity.class, lastStarted(main));

        Accounts.Account member = newMember("123456");
        member.vip_status = 0;
        logIn(member);
        // Pausing and resuming makes the tab read the newly logged-in member.
        controller.pause().resume();
        assertEquals("已过期", text(main, R.id.tv_huiyuan_time));
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        assertEquals("会员已到期，请充值!", ShadowToast.getTextOfLatestToast());
        // The next screen starts after the toast, not at once. 600 ms of main-looper time is given
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(RechargeActivity.class, lastStarted(main));

        // The gates are met one at a time in this order: package, then re-test date, then
        // evaluation. Each fix reaches the next gate.
        member.vip_status = 1;
        member.test_time = System.currentTimeMillis() - DAY;
        refreshMember();
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        assertEquals("重测时间已到，请认真完成测试!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(EarTestPrepare.class, lastStarted(main));

        member.test_time = System.currentTimeMillis() + DAY;
        member.need_evaluate = 1;
        refreshMember();
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        assertEquals("重测时间已到，请认真完成耳鸣评估(4项)!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(QuestionWeb2Activity.class, lastStarted(main));

        // all passed: the store opens; once the re-test falls due, its songs no longer play
        member.need_evaluate = 0;
        refreshMember();
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        MusicStoreListActivity store = next(main, MusicStoreListActivity.class);
        ListView nature = MusicTestBase.page(store.findViewById(R.id.viewpager), 0);
        waitUntil(() -> rows(nature) == 20);
        // With the song's file present, the click plays it rather than downloading.
        MusicTestBase.downloaded(MusicTestBase.song(nature, 0));
        // The re-test falls due after the store is open, so the check is made again when a song is
        // played.
        member.test_time = System.currentTimeMillis() - DAY;
        refreshMember();
        click(MusicTestBase.shown(nature, 0).findViewById(R.id.iv_star));
        assertEquals("重测时间已到，请认真完成测试!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(EarTestPrepare.class, lastStarted(store));
    }
}
