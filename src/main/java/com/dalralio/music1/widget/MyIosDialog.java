/*
 * Bottom sheet built on PopupWindow: the given content view fills the width and wraps its height,
 * and it opens with the popuStyle animation. showPop places it at the bottom of parentView's
 * window and dims the host activity window to alpha 0.4. Each dismiss call restores alpha 1.0
 * before closing.
 */
package com.dalralio.music1.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalralio.music1.R;

public class MyIosDialog extends PopupWindow {
	private Context context;
	private View contentView;
	private View parentView;

	public MyIosDialog(Context context, View parentView, View contentView) {
		super(context);
		this.context = context;
		this.parentView = parentView;
		this.contentView = contentView;
		initPop();
	}

	private void initPop() {
		// PopupWindow needs a non-null background for outside touches to dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.popuStyle);
		this.setContentView(contentView);
	}

	public void showPop() {
		// The guard keeps a second call from showing the popup again and dimming twice.
		if (!this.isShowing()) {
			showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			setScreenDark(context);
		}
	}

	@Override
	public void dismiss() {
		setScreenBright(context);
		super.dismiss();
	}

	public static void setScreenDark(Context mContext) {
		// The Context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		Activity act = (Activity) mContext;
		WindowManager.LayoutParams wl = act.getWindow().getAttributes();
		wl.alpha = 0.4f;
		act.getWindow().setAttributes(wl);
	}

	public static void setScreenBright(Context mContext) {
		Activity act = (Activity) mContext;
		WindowManager.LayoutParams wl = act.getWindow().getAttributes();
		wl.alpha = 1.0f;
		act.getWindow().setAttributes(wl);
	}

}
