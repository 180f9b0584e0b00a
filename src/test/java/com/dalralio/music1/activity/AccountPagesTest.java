/*
 * Drives the account screens reached from MainActivity's Me view under Robolectric, checking what
 * each screen shows and what it leaves on the stub server. Each test builds a fresh MainActivity,
 * clicks an entry on the Me view, then takes the started activity with next and asserts on its
 * views. Feedback and forced logout also read server state kept by the test base. Forced logout
 * works only if logIn comes before the second server-side login that voids the app's token.
 */
package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

import stubs.server.Accounts;

/** 我的资料, 意见反馈, 关于我们 / 用户协议 / 隐私政策 / 注销提示, 异地登录被迫下线 */
public class AccountPagesTest extends AppTestBase {

    @Test
    public void myDataShowsMemberAndOffersPasswordChange() throws Exception {
        // Sex 2 and a fixed birthday let the page's lines be compared literally: sex 2 must read
        // as 女 and the date must print as 1980-05-06.
        Accounts.Account member = newMember("abc123");
        member.sex = 2;
        member.birthday = new SimpleDateFormat("yyyy-MM-dd").parse("1980-05-06");
        logIn(member);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        me(main).findViewById(R.id.textView_gerenzhongxin).performClick();
        // peekNextStartedActivityForResult leaves the intent queued, so next can still build
        // MyDataActivity from it after request code 25 is checked.
        assertEquals(25, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        MyDataActivity data = next(main, MyDataActivity.class);
        assertEquals("昵称:" + member.nick, text(data, R.id.textview_nick));
        assertEquals("手机号:" + member.mobile, text(data, R.id.textview_mobile));
        assertEquals("性别:女", text(data, R.id.textview_sex));
        assertEquals("生日:1980-05-06", text(data, R.id.textview_birthday));
        // The member made by newMember is expected to have no membership, so the VIP line shows
        // the not-opened-or-expired text.
        assertEquals("会员:未开通或已到期", text(data, R.id.textview_vip));
        // The registration date is formatted from the server's reg_time with the same pattern, not
        // compared with a fixed string.
        assertEquals("注册时间:" + new SimpleDateFormat("yyyy-MM-dd").format(member.reg_time), text(data, R.id.textview_regtime));

        data.findViewById(R.id.textview_changepwd).performClick();
        FindPasswordActivity change = next(data, FindPasswordActivity.class);
        assertEquals("修改密码", change.<com.dalralio.music1.widget.TopBarView>findViewById(R.id.top_view)
                .getTv_tital().getText().toString());
    }

    @Test
    public void feedbackIsStored() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        me(main).findViewById(R.id.textView_yijianfankui).performClick();
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        type(feedback, R.id.et_phone, "13912345678");
        click(feedback.findViewById(R.id.btn_finish));
        assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
        // The count is read after the empty-content refusal, so the later plus-one is measured
        // only against the successful submit.
        int before = server.account.feedback.size();

        type(feedback, R.id.et_suggest, "夜里耳鸣更响");
        click(feedback.findViewById(R.id.btn_finish));
        // The activity finishes only after the submit reply, so the toast and the server list are
        // checked after that.
        waitUntil(feedback::isFinishing);
        assertLastCallHttps("/api/gbook/submit");
        assertEquals("感谢您的反馈!", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.account.feedback.size());
        // The new entry sits at index before, the old size, so it must have been appended at the
        // end.
        assertEquals("夜里耳鸣更响", server.account.feedback.get(before).content);
        assertEquals("13912345678", server.account.feedback.get(before).mobile);
    }

    @Test
    public void aboutUsAgreementPrivacyAndDeletionNotice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = me(main);
        me.findViewById(R.id.textView_guanyuwomen).performClick();
        AboutUs about = next(main, AboutUs.class);
        // The expected text is the app name, a tab, then versionName read from the PackageManager,
        // so the test follows whatever version the build has.
        assertEquals("易松耳鸣\t" + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                text(about, R.id.tv_version));

        me.findViewById(R.id.textView_yonghuxieyi).performClick();
        assertPage(next(main, MyWebActivity.class), "http://app.example/h5/article/read?articleId=fuwu");
        me.findViewById(R.id.textView_yinsizhengce).performClick();
        assertPage(next(main, MyWebActivity.class), "http://app.example/h5/article/read?articleId=yinshi");

        me.findViewById(R.id.textView_zhuxiaoshenqing).performClick();
        // The notice is a dialog, so its title is found through ShadowDialog and looked up in its
        // window's decor view.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("注销提示", text(notice.getWindow().getDecorView(), R.id.tv_title));
        notice.findViewById(R.id.btn_negative).performClick(); // "确定" 会 System.exit(0)
        assertFalse(notice.isShowing());
    }

    /**
     * Reads the URL the WebView last loaded through its Robolectric shadow, since nothing is
     * really fetched.
     */
    private static void assertPage(MyWebActivity web, String url) {
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.mywebview)).getLastLoadedUrl());
    }

    @Test
    public void loginElsewhereForcesLogout() {
        Accounts.Account member = newMember("abc123");
        logIn(member);
        server.accounts.login(member.mobile, "abc123"); // 在另一台设备上登录, 本机的 token 作废
        // RechargeActivity is the screen whose server call here meets the voided token and brings
        // up the forced-logout toast.
        ActivityController<RechargeActivity> recharge = Robolectric.buildActivity(RechargeActivity.class).setup();
        waitUntil(() -> "该账户异地登录,被迫下线!!".equals(ShadowToast.getTextOfLatestToast()));
        // Advancing the main looper one second lets the work queued after the toast run, after
        // which exits must have recorded at least one event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(exits.events.isEmpty());
        recharge.destroy();
    }
}
