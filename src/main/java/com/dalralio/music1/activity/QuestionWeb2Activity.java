/*
 * Shows the assessment questionnaire web page in a WebView and passes the logged-in member's vipId
 * and token as query parameters. The page reports a finished questionnaire by calling
 * onJsFunctionCalled on the object exposed as "android". Only the "submitted" tag makes the screen
 * set the ok result code and close. A progress bar follows page loading, and the back key steps
 * back through web history before it leaves the screen.
 */
package com.dalralio.music1.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.widget.TopBarView;
import com.dalralio.music1.widget.WebViewJavaScriptFunction;

/**
 * 耳鸣评估问卷（网页）：页面提交后通过 js 回调通知，返回 100
 *
 */
public class QuestionWeb2Activity extends BaseActivity {

	/** 问卷页面地址，后面接用户的 vipId、vipToken */
	public static final String QUESTIONNAIRE_URL = "https://app.example/h5/questionnaire";
	/** 网页调用 java 的对象名：window.android.onJsFunctionCalled("submitted") */
	public static final String JS_NAME = "android";
	/** 问卷已提交 */
	public static final String JS_TAG_SUBMITTED = "submitted";

	private TopBarView top;
	private ImageView iv_top_left;
	private WebView myWebView;
	private ProgressBar load_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_web2);
		findview();
		// findview must run first, since it creates myWebView and attaches its clients and bridge
		// before the first load.
		myWebView.loadUrl(QUESTIONNAIRE_URL + "?vipId=" + MyApplication.getInstance().getVipId() + "&vipToken="
				+ MyApplication.getInstance().getToken());
	}

	private void findview() {
		top = (TopBarView) this.findViewById(R.id.top_view);
		top.setTitle("耳鸣评估");
		iv_top_left = top.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		top.setLeftImgVListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_progress.setMax(100);
		load_progress.setProgress(0);

		myWebView = (WebView) findViewById(R.id.mywebview);
		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		myWebView.setWebViewClient(new WebViewClient() {
			// Every link loads inside this same WebView instead of being handed to another app, so
			// the questionnaire and its bridge stay on screen.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				load_progress.setProgress(newProgress);
				// The bar hides once loading reaches 100 and shows again when a new load starts
				// below that.
				load_progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// jsFunction is a field initializer, so it already exists when onCreate calls findview.
		myWebView.addJavascriptInterface(jsFunction, JS_NAME);
	}

	/**
	 * html调java代码：问卷提交后返回 100
	 */
	private WebViewJavaScriptFunction jsFunction = new WebViewJavaScriptFunction() {
		@JavascriptInterface
		@Override
		public void onJsFunctionCalled(String tag) {
			// Any other tag is ignored and the screen stays open.
			if (!JS_TAG_SUBMITTED.equals(tag)) {
				return;
			}
			// Bridge calls arrive on a WebView background thread, so setting the result and
			// finishing are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(ActivityJumpManager.resultCode_ok);
					finishActivity();
				}
			});
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the screen only when the page has no earlier history entry.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		myWebView.clearCache(true);
		super.onDestroy();
	}
}
