package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.MyScrollLayout;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxfeature.activity.ActivityScanerCode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Accounts;
import stubs.server.PlayLogApi;

/** J11: the home tab (IndexFirstFragment) of a member, its numbers from the server and its entries. */
public class HomeTabTest extends AppTestBase {
    private static final long DAY = 24 * 3600 * 1000L;

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    /** The intent the screen started last, by its class. */
    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void j11_homeShowsTodaysMinutesDatesAndEntries() {
        Accounts.Account member = newMember("123456");
        member.vip_status = 1;
        member.vip_time = System.currentTimeMillis() + 90 * DAY;
        member.test_time = System.currentTimeMillis() - 2 * DAY;
        logIn(member);
        // 29 minutes played today, logged on the server after the login: the screen must ask the server for them
        server.playLog.add(member.vipId, PlayLogApi.today(), 1, 29 * 60 + 10);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView minutes = main.findViewById(R.id.textview_dingshi);
        waitUntil(() -> "29".equals(minutes.getText().toString()));
        assertEquals(day(member.vip_time), ((TextView) main.findViewById(R.id.tv_huiyuan_time)).getText().toString());
        assertEquals(day(member.test_time),
                ((TextView) main.findViewById(R.id.textview_chongceshijian)).getText().toString());
        // the 30th minute of a block pauses the music with a reminder
        waitUntil(() -> "温馨提醒:已治疗30分钟，请让您的耳朵休息下吧!".equals(ShadowToast.getTextOfLatestToast()));

        // ad pager: a swipe moves the current dot to the second page
        MyScrollLayout ads = main.findViewById(R.id.relativeLayout_adv).findViewById(R.id.ScrollLayout);
        StartTest.swipeLeft(ads);
        ImageView dot2 = main.findViewById(R.id.relativeLayout_adv).findViewById(R.id.iv_point2);
        assertEquals(R.drawable.page_sign_1, shadowOf(dot2.getDrawable()).getCreatedFromResId());

        // entries
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        started(main, MusicStoreListActivity.class);
        main.findViewById(R.id.relativelayout_ermingceshi).performClick();
        started(main, EarTestPrepare.class);
        main.findViewById(R.id.relativelayout_ermingpinggu).performClick();
        started(main, QuestionWeb2Activity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        ((TopBarView) main.findViewById(R.id.top_view)).getIv_right().performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent scan = started(main, ActivityScanerCode.class);
        Activity scanner = Robolectric.buildActivity(ActivityScanerCode.class, scan).setup().get();
        assertFalse(scanner.isFinishing());
    }

    /** The music store opens only for a logged-in member with a valid package, re-test and evaluation done. */
    @Test
    public void musicStoreGates() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> true);
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        started(main, LoginActivity.class);

        Accounts.Account member = newMember("123456");
        member.vip_status = 0;
        logIn(member);
        controller.pause().resume();
        assertEquals("已过期", ((TextView) main.findViewById(R.id.tv_huiyuan_time)).getText().toString());
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        assertEquals("会员已到期，请充值!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        started(main, RechargeActivity.class);

        member.vip_status = 1;
        member.test_time = System.currentTimeMillis() + DAY;
        refreshMember();
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        assertEquals("重测时间已到，请认真完成测试!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        started(main, EarTestPrepare.class);

        member.test_time = System.currentTimeMillis() - DAY;
        member.need_evaluate = 1;
        refreshMember();
        main.findViewById(R.id.relativelayout_yinyuezhiliao).performClick();
        assertEquals("重测时间已到，请认真完成耳鸣评估(4项)!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        started(main, QuestionWeb2Activity.class);
    }

    /** A login replaced on another device: the home tab's play log call answers 403 and the member is told so. */
    @Test
    public void replacedLoginIsForcedOut() {
        Accounts.Account member = newMember("123456");
        logIn(member);
        server.accounts.login(member.mobile, member.password);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "该账户异地登录,被迫下线!!".equals(ShadowToast.getTextOfLatestToast()));
        // (its exit event follows 1 s later and ends the process: the test stops before it)
    }
}
