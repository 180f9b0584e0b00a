/*
 * Shows one article in a WebView. The article comes from the Intent; its title fills the top bar
 * and its id is appended to the reading page address. onCreate reads the extra only through
 * getArticle, before any view work. Subclasses that receive a different extra type override
 * getArticle, and this onCreate then uses their result.
 */
package com.dalralio.music1.activity;

import Bean.ArticleVo_Entity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;

/**
 * 文章详情: 显示服务器上的文章页面(h5/article/read)
 */
public class ArticleDetailActivity2 extends BaseActivity {
    protected TopBarView top_bar;
    protected WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail_activity);
        // The "Article" extra is required: without it this is null and the getTitle call below
        // throws.
        ArticleVo_Entity article = getArticle();

        top_bar = (TopBarView) findViewById(R.id.top_view);
        top_bar.setTitle(StringUtils.getStringValueEx(article.getTitle()));
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.setLeftImgVListener(v -> finishActivity());

        webview = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl("http://cbt-service.example/h5/article/read?articleId=" + article.getArticleId());
    }

    /*传入的文章, Extra "Article"*/
    protected ArticleVo_Entity getArticle() {
        return (ArticleVo_Entity) getIntent().getSerializableExtra("Article");
    }
}
