/*
 * Shows a paged banner whose three dot images mark which page is in view. The constructor inflates
 * the layout into this view and injects the annotated fields, and init() then binds the scroll
 * layout and registers this object as its page-change listener. Swipes arrive through OnViewChange
 * and taps through onClick, and both go through setCurPoint, which redraws the dots and records
 * the page in mCurSel.
 */
package com.dalralio.music1.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalralio.music1.R;
import com.dalralio.music1.widget.MyScrollLayout;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class First_Fragement_Adv extends RelativeLayout implements
		MyScrollLayout.OnViewChangeListener, View.OnClickListener{
	private String tag = First_Fragement_Adv.class.getSimpleName();
	private Activity context = null;
	private Object content = null;
	@ViewInject(R.id.ScrollLayout)
	private MyScrollLayout mScrollLayout;
	@ViewInject(R.id.iv_point1)
	private ImageView iv_point1;
	@ViewInject(R.id.iv_point2)
	private ImageView iv_point2;
	@ViewInject(R.id.iv_point3)
	private ImageView iv_point3;
	/**
	 * Number of pages, read from the scroll layout's children in init(); setCurPoint uses it as
	 * the upper bound.
	 */
	private int mViewCount;
	/**
	 * Index of the page whose dot is highlighted; setCurPoint skips any request equal to it.
	 */
	private int mCurSel;
	private boolean canscoll = false;

	/**
	 * The layout is attached to this view (attachToRoot true), so findViewById on this view finds
	 * its children later.
	 */
	public First_Fragement_Adv(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View fragmentView = layoutInflater.inflate(
				R.layout.first_fragment_adv, this, true);
		x.view().inject(this, fragmentView);
	}

	public void setContent(Object content) {
		this.content = content;
	}

	/**
	 * Must run before any swipe or tap, because it registers the listener and sets mViewCount.
	 * Until then the count is 0 and every position fails the range check in setCurPoint.
	 */
	public void init() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mViewCount = mScrollLayout.getChildCount();
		mCurSel = 0;
		mScrollLayout.SetOnViewChangeListener(this);
		iv_point1 = (ImageView) findViewById(R.id.iv_point1);
		iv_point2 = (ImageView) findViewById(R.id.iv_point2);
		iv_point3 = (ImageView) findViewById(R.id.iv_point3);
	}
	
	/**
	 * 设置被选广告图标点
	 * @param position
	 */
	private void setCurPoint(int position) {
		// Rejects positions outside 0..mViewCount-1 and the page already shown. Since mCurSel
		// starts at 0, a first call with 0 does nothing.
		if (position < 0 || position > mViewCount - 1 || mCurSel == position) {
			return;
		}

		// Only positions 0 to 2 redraw dots. With more than three pages, a later position still
		// updates mCurSel but leaves the dots unchanged.
		switch (position) {
		case 0:
			iv_point1.setImageResource(R.drawable.page_sign_1);
			iv_point2.setImageResource(R.drawable.page_sign_2);
			iv_point3.setImageResource(R.drawable.page_sign_2);
			break;
		case 1:
			iv_point1.setImageResource(R.drawable.page_sign_2);
			iv_point2.setImageResource(R.drawable.page_sign_1);
			iv_point3.setImageResource(R.drawable.page_sign_2);
			break;
		case 2:
			iv_point1.setImageResource(R.drawable.page_sign_2);
			iv_point2.setImageResource(R.drawable.page_sign_2);
			iv_point3.setImageResource(R.drawable.page_sign_1);
			break;
		}

		mCurSel = position;
	}

	@Override
	public void OnViewChange(int position) {
		setCurPoint(position);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must hold an Integer page index; a null tag throws when it is
		// unboxed.
		int pos = (Integer) v.getTag();
		setCurPoint(pos);
		// The dots are updated before the scroll starts. If the scroll layout then reports the
		// same page through OnViewChange, the equality check ignores it.
		mScrollLayout.snapToScreen(pos);
	}

}
