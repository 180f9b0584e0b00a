/*
 * Reusable title bar that inflates R.layout.top_bar into itself and exposes its title text, left
 * and right images and right text for click handlers and styling. Only the constructor taking
 * attributes, the one used from XML, inflates the layout and binds the child views that the
 * methods below work on.
 */
package com.dalralio.music1.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.music1.R;

/**
 * 通用标题栏组件
 *
 *
 */
public class TopBarView extends RelativeLayout {
	private TextView tv_tital;
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_right;
	public RelativeLayout rl_top;
	public View line;
	private Context mcontext;

	public TopBarView(Context context) {
		super(context);
		mcontext = context;
	}

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		// Inflating with attachToRoot true adds the layout's views under this view, so
		// findViewById can bind them right after.
		LayoutInflater.from(context).inflate(R.layout.top_bar, this, true);
		tv_tital = (TextView) findViewById(R.id.tv_tital);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		line = findViewById(R.id.line);
	}

	/**
	 * Colors the status area and the bar instead of this view itself, and hides the divider line.
	 */
	@Override
	public void setBackgroundColor(int color) {
		findViewById(R.id.mergerStatus).setBackgroundColor(color);
		findViewById(R.id.rl_top).setBackgroundColor(color);
		findViewById(R.id.line).setVisibility(GONE);

	}

	public void setTitle(String title) {
		tv_tital.setText(title);
	}


	public void setLeftImgVListener(OnClickListener listener){
		iv_left.setOnClickListener(listener);
	}

	public void setRightImgVListener(OnClickListener listener){
		iv_right.setOnClickListener(listener);
	}

	public void setRightTxtVListener(OnClickListener listener){
		tv_right.setOnClickListener(listener);
	}
	public TextView getTv_tital() {
		return tv_tital;
	}

	/**
	 * Only repoints the field; later setTitle calls write to the given view, not the inflated one.
	 */
	public void setTv_tital(TextView tv_tital) {
		this.tv_tital = tv_tital;
	}

	public ImageView getIv_left() {
		return iv_left;
	}

	public void setIv_left(ImageView iv_left) {
		this.iv_left = iv_left;
	}

	public ImageView getIv_right() {
		return iv_right;
	}

	public void setIv_right(ImageView iv_right) {
		this.iv_right = iv_right;
	}

	public TextView getTv_right() {
		return tv_right;
	}

	public void setTv_right(TextView tv_right) {
		this.tv_right = tv_right;
	}

	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
	 * strings it cannot parse.
	 */
	public void setTitleTextColor(String str){
		tv_tital.setTextColor(Color.parseColor(str));
	}
}
