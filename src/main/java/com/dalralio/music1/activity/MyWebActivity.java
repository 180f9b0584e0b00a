/*
 * Shows a web page in a WebView, driven by the "link", "title" and "type" intent extras. onCreate
 * reads the extras, binds views and clients, applies the type to the footer, then loads the link.
 * The WebViewClient keeps navigation inside the view and records the current URL. The
 * WebChromeClient feeds progress into the bar and, for type 2, passes the page title to the top
 * bar. Footer buttons and the hardware back key move through the WebView history.
 */
package com.dalralio.music1.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.widget.TopBarView;

/**
 * 网页加载的页面
 * 
 */
public class MyWebActivity extends BaseActivity {

	private TopBarView top;
	private ImageView iv_top_left;
	private WebView myWebView;
	private ImageView goback;
	private ImageView goforward;
	private ImageView refresh;
	private ProgressBar load_progress;
	private RelativeLayout rl_foot;

	/**
	 * Defaults to -1 when the intent has no "type" extra. It is only set once findview has run.
	 */
	private int type; // 1、2 时隐藏底部栏，2 时标题跟随网页
	private String thisurl;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myweb);
		// The order matters: findview needs the title from GetIntent for the top bar, and set_view
		// needs type, which findview reads last.
		GetIntent();
		findview();
		set_view();
		myWebView.loadUrl(thisurl);
	}

	/**
	 * Types 1 and 2 hide the footer. Any other value, including the -1 default, leaves the footer
	 * as the layout defines it.
	 */
	private void set_view() {
		if (type == -1) {
			return;
		}

		if (type == 1) {
			rl_foot.setVisibility(View.GONE);
		}

		if (type == 2) {
			rl_foot.setVisibility(View.GONE);
		}

	}

	private void GetIntent() {
		thisurl = getIntent().getStringExtra("link");
		title = getIntent().getStringExtra("title");
	}

	private void findview() {
		top = (TopBarView) this.findViewById(R.id.top_view);
		top.setTitle(title);
		iv_top_left = top.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);

		top.setLeftImgVListener(backClickListener);

		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_progress.setMax(100);
		load_progress.setProgress(0);

		goback = (ImageView) findViewById(R.id.goback);
		refresh = (ImageView) findViewById(R.id.refresh);
		goforward = (ImageView) findViewById(R.id.goforward);

		myWebView = (WebView) findViewById(R.id.mywebview);

		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		myWebView.setWebViewClient(myWebViewClient);
		myWebView.setWebChromeClient(myWebChromeClient);

		goback.setOnClickListener(viewOnClickListener);
		refresh.setOnClickListener(viewOnClickListener);
		goforward.setOnClickListener(viewOnClickListener);

		rl_foot = (RelativeLayout) findViewById(R.id.rl_foot);

		// type is read here rather than in GetIntent. Calling set_view before findview would see
		// the field's initial 0, so no branch would run.
		type = getIntent().getIntExtra("type", -1);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};

	// 显示开始的加载
	private void ShowLoad() {
		load_progress.setProgress(0);
		load_progress.setVisibility(View.VISIBLE);
	}

	// 显示加载进度
	private void LoadIng(int current) {
		// Progress 0 to 99 updates the bar and shows it, 100 or more hides it, and negative values
		// are ignored. For example, 45 shows the bar at 45, and 100 hides it.
		if (current >= 0 && current < 100) {
			load_progress.setProgress(current);
			load_progress.setVisibility(View.VISIBLE);
		} else if (current >= 100) {
			LoadEnd();
		}
	}

	// 加载完成
	private void LoadEnd() {
		load_progress.setVisibility(View.GONE);
	}

	private WebViewClient myWebViewClient = new WebViewClient() {

		// Returning true after loading the URL itself keeps links inside this WebView. It also
		// stores the target in thisurl and resets the bar to 0.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			thisurl = url;
			view.loadUrl(url);
			ShowLoad();
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the bar so it does not stay visible after a failed load.
			LoadEnd();
		}

		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			// The load waits for the user's choice: "continue" calls proceed so the page loads,
			// and "cancel" calls cancel so the load stops.
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					MyWebActivity.this);
			builder.setMessage("SSL Certificate error");
			builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.proceed();
				}
			});
			builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};

	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LoadIng(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Only type 2 lets the page title replace the title passed in the intent.
			if (type == 2) {
				top.setTitle(title);
			}
		}
	};

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				// goBack is only called when there is history to return to.
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				}
				break;
			case R.id.refresh:
				// The bar is reset to 0 before the reload so progress starts over.
				ShowLoad();
				myWebView.reload();
				break;
			case R.id.goforward:
				myWebView.goForward();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For type 2, back closes the activity even when there is history. Otherwise back first
		// steps through the WebView history, then falls back to the default handling.
		if (type == 2 && keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}

		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// clearCache(true) also removes the disk cache, and it runs before the superclass
		// teardown.
		myWebView.clearCache(true);
		super.onDestroy();
	}

}
