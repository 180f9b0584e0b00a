package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.WebViewJavaScriptFunction;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Accounts;

/** J25 耳鸣评估问卷：网页问卷提交后，页面经 js 桥通知，界面返回 100 */
public class QuestionnaireTest extends AppTestBase {

    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void submittedQuestionnaireIsStoredAndTheScreenReturns100() throws Exception {
        Accounts.Account member = newMember("pw1234");
        logIn(member);
        member.need_evaluate = 1;
        QuestionWeb2Activity screen = Robolectric.buildActivity(QuestionWeb2Activity.class).setup().get();
        WebView web = screen.findViewById(R.id.mywebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://app.example/h5/questionnaire?vipId=" + member.vipId + "&vipToken=" + member.token, url);

        // 页面：每题选第二个选项后提交
        String page = fetch(url, null);
        Set<String> questions = new LinkedHashSet<>();
        Matcher radio = Pattern.compile("type=\"radio\" name=\"(\\w+)\"").matcher(page);
        while (radio.find()) {
            questions.add(radio.group(1));
        }
        StringBuilder form = new StringBuilder("action=submit&vipId=" + member.vipId + "&vipToken=" + member.token);
        for (String question : questions) {
            form.append('&').append(question).append("=1");
        }
        page = fetch("http://app.example/h5/questionnaire", form.toString());
        assertTrue(page.contains("window.android.onJsFunctionCalled('submitted')"));
        assertEquals(0, member.need_evaluate);
        assertEquals(3, server.testLogs.logsOf(member.vipId).size());
        assertEquals(14, server.testLogs.logsOf(member.vipId).get(0).obj);   // THI：7 题 × "有时" 2 分

        // 页面的脚本调用 js 桥
        ((WebViewJavaScriptFunction) shadowOf(web).getJavascriptInterface("android")).onJsFunctionCalled("submitted");
        waitUntil(screen::isFinishing);
        assertEquals(100, shadowOf(screen).getResultCode());
    }
}
