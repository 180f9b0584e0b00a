/*
 * Clicks the share icon on the Me page's top bar twice for a logged-in member. With no WeChat
 * package installed, it expects a toast asking the user to install WeChat. Once a package named
 * com.tencent.mm is registered, it expects the WeChat SDK to start WeChat's entry activity with a
 * send-message request. That request must be a text message to a chat session with the app's
 * bracketed title and a download-link mention, and WXEntryActivity.isShare must end up set.
 */
package com.dalralio.music1.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.MainActivity;
import com.dalralio.music1.widget.TopBarView;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Me -> share icon -> WeChat share through the real WeChat SDK. */
public class WechatShareTest extends AppTestBase {

    @Test
    public void shareFromMe() {
        logIn(newMember("123456"));
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View share = ((TopBarView) me(main).findViewById(R.id.top_view)).getIv_right();

        // 没装微信: 提示
        share.performClick();
        assertEquals("您还没有安装微信，请先安装微信客户端!", ShadowToast.getTextOfLatestToast());

        // 装了微信 (一个名为 com.tencent.mm 的包): SDK 把分享请求发给微信的入口 Activity
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // This drops activities started earlier, by setup or by the first click, so the next read
        // returns the share intent.
        shadowOf(app).clearNextStartedActivities();
        share.performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, sent.getIntExtra("_wxapi_command_type", 0));
        // The constructor reads back the bundle keys the SDK wrote, so scene and message can be
        // compared as they were sent.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras()); // 微信读请求的方式
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        String text = ((WXTextObject) req.message.mediaObject).text;
        assertTrue(text, text.startsWith("【易松耳鸣】") && text.contains("下载链接"));
        assertTrue(WXEntryActivity.isShare);
    }
}
