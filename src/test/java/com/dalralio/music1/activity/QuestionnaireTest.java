package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.WebViewJavaScriptFunction;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.Accounts;
import stubs.server.StandInServer;

/** 耳鸣评估问卷：网页问卷提交后，页面经 js 桥通知，界面返回 100 */
public class QuestionnaireTest extends AppTestBase {

    @Test
    public void submittedQuestionnaireIsStoredAndTheScreenReturns100() throws Exception {
        Accounts.Account member = newMember("pw1234");
        logIn(member);
        // The flag is raised on the account after login, so the later check that it is 0 can only
        // pass if the submitted form cleared it.
        member.need_evaluate = 1;
        QuestionWeb2Activity screen = Robolectric.buildActivity(QuestionWeb2Activity.class).setup().get();
        WebView web = screen.findViewById(R.id.mywebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://app.example/h5/questionnaire?vipId=" + member.vipId + "&vipToken=" + member.token, url);

        // 网页里答完每道题 (都选第一项) 后提交, 如同页面的表单
        StringBuilder form = new StringBuilder("action=submit&vipId=" + member.vipId + "&vipToken=" + member.token);
        // Each question becomes one field named after its scale's key, an underscore and its
        // index, and every answer is 0. For example, a scale with key k and three questions adds
        // k_0=0&k_1=0&k_2=0.
        for (JsonElement scale : JsonParser.parseString(StandInServer.seed("questionnaire.json")).getAsJsonObject()
                .getAsJsonArray("scales")) {
            for (int q = 0; q < scale.getAsJsonObject().getAsJsonArray("questions").size(); q++) {
                form.append('&').append(scale.getAsJsonObject().get("key").getAsString()).append('_').append(q).append("=0");
            }
        }
        HttpURLConnection post = (HttpURLConnection) new URL("http://app.example/h5/questionnaire").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Both checks are needed: a 200 reply alone would not show that the server stored the
        // evaluation.
        assertEquals(200, post.getResponseCode());
        assertEquals(0, member.need_evaluate);

        // 页面的脚本调用 js 桥
        ((WebViewJavaScriptFunction) shadowOf(web).getJavascriptInterface("android")).onJsFunctionCalled("submitted");
        // The finish is awaited rather than asserted at once, so the test still passes if the
        // screen finishes from a later looper message after the bridge call.
        waitUntil(screen::isFinishing);
        assertEquals(100, shadowOf(screen).getResultCode());
    }
}
