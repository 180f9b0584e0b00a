/*
 * CBT chapter screen that reuses the parent's WebView display. It reads the "Article" extra as an
 * Article_CBT_Entity and unwraps the inner article through the overridden getArticle. After the
 * page load is started, it posts a read mark for the chapter. RequestCBTRead is static so
 * AudioDetailPlayer can send the same mark. Its callback parses the reply with Gson, ends the
 * session on 403 and shows the server message for any other non-200 code.
 */
package com.dalralio.music1.activity;

import Bean.ArticleVo_Entity;
import Bean.Article_CBT_Entity;
import Bean.Article_CBT_Read_Entity_Result;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.MyApplication;
import com.tamsiree.rxkit.view.RxToast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * CBT章节(耳鸣认知)详情: 显示章节文章, 并通知服务器本章已读, 以解锁下一章
 */
public class ArticleDetailActivity3 extends ArticleDetailActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already called the overridden getArticle and started the page load,
        // so this request follows it.
        RequestCBTRead(this, (Article_CBT_Entity) getIntent().getSerializableExtra("Article"));
    }

    @Override
    protected ArticleVo_Entity getArticle() {
        // Called from the parent's onCreate. An extra of another type throws ClassCastException
        // here.
        return ((Article_CBT_Entity) getIntent().getSerializableExtra("Article")).getArticle();
    }

    /*数据请求：标记CBT章节已读*/
    public static void RequestCBTRead(final Activity act, Article_CBT_Entity article) {
        RequestParams params = new RequestParams("https://cbt-service.example/api/article/cbt_read");
        // Prefixing "" turns a null id or token into the text "null" instead of failing.
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("articleId", article.getArticle().getArticleId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Article_CBT_Read_Entity_Result ret = null;
                try {
                    ret = gson.fromJson(result, Article_CBT_Read_Entity_Result.class);
                } catch (Exception e) {
                }
                // Unparseable JSON is swallowed above, so ret stays null and the reply is dropped
                // without any message.
                if (ret == null)
                    return;
                if (ret.getStatusCode() == 403) {/*身份过期*/
                    MyApplication.getInstance().beforeExitCurApp(act);
                    return;
                }
                // Any other non-200 status shows the server's message; a 200 shows nothing.
                if (ret.getStatusCode() != 200)
                    RxToast.error(act, ret.getMessage(), Toast.LENGTH_SHORT, true).show();
            }

            // Network errors get no message and no retry.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
