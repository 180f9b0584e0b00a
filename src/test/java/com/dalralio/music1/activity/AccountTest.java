/*
 * Walks the account flows through their activities against the stub server: registration from the
 * login screen, password login, MainActivity's two start-up logins from stored values, password
 * recovery, and logout. Activities call the server asynchronously, so each request is followed by
 * waitUntil on a toast or on the activity finishing before assertLastCallHttps and the server
 * checks. Saved login data is read and written through Constants' GET_SPU and SET_SPU methods.
 * Tests set those values before building MainActivity to pick which start-up path it takes.
 */
package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.dialog.RxDialogChooseSex;
import com.tamsiree.rxui.view.dialog.RxDialogDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import constants.Constants;
import stubs.server.Accounts;

/** 注册, 登录 (含 MainActivity 的自动登录), 找回密码, 退出登录 */
public class AccountTest extends AppTestBase {

    @Test
    public void registerFromLogin() throws Exception {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textview_register).performClick();
        RegisteredAccountActivity reg = next(login, RegisteredAccountActivity.class);
        click(reg.findViewById(R.id.button_finish));
        // An empty form must stop at the nickname check before any request is made.
        assertEquals("请输入昵称!", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.edittext_user, "小红");
        type(reg, R.id.edittext_phone, phone);
        reg.findViewById(R.id.textview_send_again).performClick();
        waitUntil(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertLastCallHttps("/api/etc/send_sms");
        // The code is read back from server.accounts.smsCode, so the test types exactly the code
        // the server issued for this phone.
        type(reg, R.id.edittext_verification_code, server.accounts.smsCode(phone));
        type(reg, R.id.edittext_password, "abc123");
        // Choosing sex opens an RxDialogChooseSex; its woman view must set the label to 女, which
        // is stored on the server as sex 2.
        click(reg.findViewById(R.id.relative_select_sex));
        ((RxDialogChooseSex) ShadowDialog.getLatestDialog()).getWomanView().performClick();
        assertEquals("女", text(reg, R.id.textview_sex));
        // The date dialog is confirmed with its default date, so the shown text is captured and
        // compared later with the stored birthday instead of a fixed date.
        reg.findViewById(R.id.textview_birthday).performClick();
        ((RxDialogDate) ShadowDialog.getLatestDialog()).getSureView().performClick();
        String birthday = text(reg, R.id.textview_birthday);
        click(reg.findViewById(R.id.button_finish));
        waitUntil(reg::isFinishing);
        assertLastCallHttps("/api/vip/reg");

        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        Accounts.Account account = server.accounts.byMobile(phone);
        assertEquals("小红", account.nick);
        assertEquals(Integer.valueOf(2), account.sex);
        assertEquals(birthday, new SimpleDateFormat("yyyy-MM-dd").format(account.birthday));
        // Registration must lead back to LoginActivity; the server login with the chosen password
        // then checks that this password was stored.
        next(reg, LoginActivity.class);
        server.accounts.login(phone, "abc123");
    }

    @Test
    public void logInStoresKeysAndMeShowsMember() {
        Accounts.Account member = newMember("abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_user, member.mobile);
        type(login, R.id.ed_pwd, "wrong1");
        login.findViewById(R.id.textview_login).performClick();
        waitUntil(() -> "密码错误!!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password must leave MyApplication with no member object.
        assertNull(MyApplication.getInstance().getVipVo_entity());

        type(login, R.id.ed_pwd, "abc123");
        login.findViewById(R.id.textview_login).performClick();
        waitUntil(login::isFinishing);
        // Only the correct attempt finishes the activity and writes id, token, phone and password
        // into storage.
        assertEquals(member.vipId, Constants.GET_SPU_VIPID(login));
        assertEquals(member.token, Constants.GET_SPU_VIPTOKEN(login));
        assertEquals(member.mobile, Constants.GET_SPU_PHONE(login));
        assertEquals("abc123", Constants.GET_SPU_PASSWORD(login));

        // A MainActivity built after login must show the member's nick and phone on its Me view.
        View me = me(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(member.nick, text(me, R.id.textview_name));
        assertEquals(member.mobile, text(me, R.id.textview_phone));
    }

    @Test
    public void mainLogsInSilentlyWithStoredPhoneAndPassword() {
        Accounts.Account member = newMember("abc123");
        Context app = RuntimeEnvironment.getApplication();
        Constants.SET_SPU_PHONE(app, member.mobile);
        Constants.SET_SPU_PASSWORD(app, "abc123");
        Robolectric.buildActivity(MainActivity.class).setup();
        // With only phone and password stored, success shows as MyApplication's vipId matching the
        // member and the member's token being stored.
        waitUntil(() -> member.vipId.equals(MyApplication.getInstance().getVipId()));
        assertEquals(member.token, Constants.GET_SPU_VIPTOKEN(app));
    }

    @Test
    public void restartWithStoredIdAndTokenRefreshesMember() {
        Accounts.Account member = newMember("abc123");
        server.accounts.login(member.mobile, "abc123");
        Context app = RuntimeEnvironment.getApplication();
        Constants.SET_SPU_VIPID(app, member.vipId); // 重启后只有存储里的 id 和 token
        Constants.SET_SPU_VIPTOKEN(app, member.token);
        // No phone or password is stored here, so the member object appearing in MyApplication
        // shows that MainActivity fetched the member with the stored id and token.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> MyApplication.getInstance().getVipVo_entity() != null);
        assertEquals(member.nick, text(me(main), R.id.textview_name));
    }

    @Test
    public void findPasswordThenLogInWithIt() {
        Accounts.Account member = newMember("abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwd = login.findViewById(R.id.ed_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.tbEye).performClick();
        // The eye toggle switches the password field from masked to plain text.
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        login.findViewById(R.id.textview_forgetpass).performClick();
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.ed_phone, member.mobile);
        find.findViewById(R.id.send_again).performClick();
        waitUntil(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertLastCallHttps("/api/etc/send_sms");
        // A leading 0 makes the code one digit longer than the one issued, so the first check must
        // fail.
        type(find, R.id.ed_verification_code, "0" + server.accounts.smsCode(member.mobile));
        find.findViewById(R.id.next).performClick();
        waitUntil(() -> "验证失败!".equals(ShadowToast.getTextOfLatestToast()));
        type(find, R.id.ed_verification_code, server.accounts.smsCode(member.mobile));
        find.findViewById(R.id.next).performClick();
        waitUntil(() -> "验证成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertLastCallHttps("/api/etc/check_sms");
        type(find, R.id.edittext_password, "newpw1");
        // The same next button does both steps: first it checks the code, then it submits the new
        // password.
        find.findViewById(R.id.next).performClick();
        waitUntil(find::isFinishing);
        assertLastCallHttps("/api/vip/forget");
        assertEquals("重设密码成功!", ShadowToast.getTextOfLatestToast());

        // logIn is given the member with the new password, which checks that the reset took
        // effect.
        member.password = "newpw1";
        logIn(member);
    }

    @Test
    public void logOutRemovesStoredLogin() {
        Accounts.Account member = newMember("abc123");
        logIn(member);
        Context app = RuntimeEnvironment.getApplication();
        Constants.SET_SPU_PHONE(app, member.mobile);
        // Phone and password are stored too, so logout has all four stored keys to clear.
        Constants.SET_SPU_PASSWORD(app, "abc123");
        View me = me(Robolectric.buildActivity(MainActivity.class).setup().get());
        me.findViewById(R.id.textview_tuichudenglu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出当前应用吗!", text(dialog.getWindow().getDecorView(), R.id.tv_message));
        dialog.findViewById(R.id.btn_positive).performClick();
        // 1.5 秒后 System.exit(0): 这里不再推进主线程的时钟, 测试结束时 Robolectric 丢弃该任务
        assertEquals("", Constants.GET_SPU_PHONE(app));
        assertEquals("", Constants.GET_SPU_PASSWORD(app));
        assertEquals("", Constants.GET_SPU_VIPID(app));
        assertEquals("", Constants.GET_SPU_VIPTOKEN(app));
    }
}
