/*
 * Base activity that keeps the screen on, makes the action bar's up button and the hardware back
 * key finish the activity, and closes itself when the app broadcasts the finish action. onCreate
 * registers a receiver and onDestroy unregisters it, so every live instance of a subclass listens
 * for that action and finishes along with the others. showProgress and hideProgress add and remove
 * one centered ProgressBar in the FrameLayout that holds the view with id parent, and they track
 * that bar through mProgressBar.
 */
package com.dalralio.music1.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import com.dalralio.music1.R;

import org.xutils.x;

public abstract class ActionBackActivity extends StackActivity {
	protected Context mContext;

	private boolean isDestroyed = false;
	private FinishBroadcastReceiver mFinishBroadcastReceiver;
	private ProgressBar mProgressBar = null;
	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is added before super.onCreate, so it applies for the activity's whole
		// lifetime.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		// xUtils binds the subclass's annotated views and handlers here, so subclasses can rely on
		// those fields after calling super.onCreate.
		x.view().inject(this);
		SetFinishBroadcastReceiver();
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		mContext = this;
	}

	@Override
	public boolean isDestroyed() {
		// Above KitKat the platform's own value is returned; otherwise the flag that onDestroy
		// sets is reported.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			return super.isDestroyed();
		} else {
			return isDestroyed;
		}
	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		super.onDestroy();
		// Removes the receiver added in onCreate so it does not outlive the activity.
		if (mFinishBroadcastReceiver != null) {
			unregisterReceiver(mFinishBroadcastReceiver);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return onHomeAsUp();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Subclasses override this to change what the up button does; returning true marks the menu
	 * item as handled.
	 */
	protected boolean onHomeAsUp() {
		finish();
		return true;
	}

	public void showProgress() {
		final View root = (getWindow().getDecorView()).findViewById(R.id.parent);
		if (root == null) {
			return;
		}
		// Only one ProgressBar is added per activity, so repeated calls while it is showing do
		// nothing.
		if (mProgressBar != null) {
			return;
		}
		ViewParent parent = root.getParent();
		// If the parent view's container is not a FrameLayout, nothing is added and mProgressBar
		// stays null, so hideProgress later returns early.
		if (parent instanceof FrameLayout) {
			FrameLayout mFrameLayout=(FrameLayout)parent;
			mProgressBar = new ProgressBar(this);
	        mProgressBar.setIndeterminate(false);
	        Drawable progressDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.animdraw2, null);
	        // 为ProgressBar设置自定义的Drawable
	        mProgressBar.setIndeterminateDrawable(progressDrawable);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			mProgressBar.setLayoutParams(params);
			mFrameLayout.addView(mProgressBar);
		}
	}
	
	public void hideProgress() {
		final View root = (getWindow().getDecorView()).findViewById(R.id.parent);
		if (root == null) {
			return;
		}
		if (mProgressBar == null) {
			return;
		}
		ViewParent parent = root.getParent();

		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).removeView(mProgressBar);
		}
		// Cleared even when the container is no longer a FrameLayout, so the next showProgress can
		// add a new bar.
		mProgressBar =null;
	}
	private void SetFinishBroadcastReceiver() {
		mFinishBroadcastReceiver = new FinishBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Any component that sends an intent with this action finishes every registered instance
		// of this class.
		intentFilter.addAction("musictherapy_FinishAction");
		registerReceiver(mFinishBroadcastReceiver, intentFilter);
	}

	private class FinishBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("musictherapy_FinishAction".equals(intent.getAction())) {
				ActionBackActivity.this.finish();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity with the slide-out animation, and the event is still
		// passed on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}

		return super.onKeyDown(keyCode, event);
	}
public  void finishActivity() {
			finish();
			// This call comes after finish so that it replaces the default exit animation.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
}
