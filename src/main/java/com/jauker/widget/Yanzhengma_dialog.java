/*
 * Builds a centered dialog whose content is an image view, a text field and a confirm button
 * stacked vertically, with the sizes and margins laid out through MachineFactory. createDialog
 * assembles the view tree, sets up the dialog window and then calls initlogic. The getters hand
 * the three views to the caller, who sets the image, reads the typed text and attaches the
 * button's click handling. An inner adapter binds a list of Question items to rows built by
 * Help_listviewitem.
 */
package com.jauker.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yayawan.sdk.domain.Question;
import com.yayawan.sdk.jfutils.Basedialogview;
import com.yayawan.sdk.jfxml.Basexml;
import com.yayawan.sdk.jfxml.Help_listviewitem;
import com.yayawan.sdk.jfxml.MachineFactory;

import java.util.ArrayList;

public class Yanzhengma_dialog extends Basedialogview {

	private ImageView iv_mCode;
	private EditText et_mCode;
	private Button bt_mComfirm;
	private ArrayList<Question> mQuestionList;
	private MYQuestionAdapter MYquestionAdapter;
	/**
	 * A protected constant shared with subclasses in this package; nothing in this class reads it.
	 */
	protected static final int SHOWCONTENT = 3;

	public Yanzhengma_dialog(Activity activity) {
		super(activity);
	}

	/**
	 * Builds a transparent outer layout holding a white content column. The image, text field and
	 * button are then added in that order, which sets their top-to-bottom order on screen.
	 */
	@Override
	public void createDialog(Activity mactivity) {
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		baselin = new LinearLayout(mContext);
		baselin.setOrientation(LinearLayout.VERTICAL);
		MachineFactory mm = new MachineFactory(mactivity);
		// The outer layout is sized through MachineFactory before any children are added. Its
		// transparent background lets only the white content column show.
		mm.MachineView(baselin, 550, 350, "LinearLayout");

		baselin.setBackgroundColor(Color.TRANSPARENT);

		baselin.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout contentLayout = new LinearLayout(mContext);

		// Sizes the content column and nests it in the outer LinearLayout; the numeric arguments
		// are passed through to MachineFactory.
		mm.MachineView(contentLayout, 550, 350, mLinearLayout, 2, 25);

		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		iv_mCode = new ImageView(mContext);
		mm.MachineView(iv_mCode, 320, 80, 0.0f, mLinearLayout, 0, 20, 0, 0, 15);

		et_mCode = new EditText(mContext);
		mm.MachineView(et_mCode, 400, 80, 0.0f, mLinearLayout, 0, 20, 0, 0, 15);

		bt_mComfirm = new Button(mContext);
		// The button is created with the label "确定" at text size 28, and then gets white text on a
		// blue background.
		mm.MachineButton(bt_mComfirm, 400, 80, 0.0f, "确定", 28, mLinearLayout, 0, 20, 0, 0, 15);
		bt_mComfirm.setTextColor(Color.parseColor("#ffffff"));
		bt_mComfirm.setBackgroundColor(Color.parseColor("#036efa"));
		contentLayout.addView(iv_mCode);
		contentLayout.addView(et_mCode);
		contentLayout.addView(bt_mComfirm);
		baselin.addView(contentLayout);
		// The view tree must be complete before this call, because the Window's attributes are
		// read and set from it straight after.
		dialog.setContentView(baselin);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);;
		lp.alpha = 0.90f; // 透明度
		lp.dimAmount = 0.5f; // 昏暗度
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This call comes after the earlier false setting, so the value that holds is true and a
		// touch outside the dialog cancels it.
		dialog.setCanceledOnTouchOutside(true);
		// An empty BitmapDrawable replaces the window's default background, so only the views
		// inside baselin are drawn.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		initlogic();

	}

	public Button getBt_mComfirm() {
		return bt_mComfirm;
	}

	public void setBt_mComfirm(Button bt_mComfirm) {
		this.bt_mComfirm = bt_mComfirm;
	}

	public ImageView getIv_mCode() {
		return iv_mCode;
	}

	public void setIv_mCode(ImageView iv_mCode) {
		this.iv_mCode = iv_mCode;
	}

	public EditText getEt_mCode() {
		return et_mCode;
	}

	public void setEt_mCode(EditText et_mCode) {
		this.et_mCode = et_mCode;
	}

	private void initlogic() {

	}

	/**
	 * Reads the enclosing dialog's mQuestionList directly, so that list must be non-null before
	 * the adapter is attached to a list view, or getCount throws.
	 */
	public class MYQuestionAdapter extends BaseAdapter {
		private Context mContext;

		@Override
		public int getCount() {
			return mQuestionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mQuestionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position, so ids do not stay stable if the list changes.
			return position;
		}

		/**
		 * Reuses recycled rows. A new row is built only when convertView is null, and its holder
		 * is stored as the view's tag so later calls can skip the view lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				Help_listviewitem InitXml = new Help_listviewitem(Basexml.mActivity);
				convertView = InitXml.initViewxml();
				viewHolder.mTitle = InitXml.getTv_mQuestion();
				viewHolder.mContent = InitXml.getTv_mAs();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Question question = mQuestionList.get(position);
			viewHolder.mTitle.setText(question.name);
			// The title's size and color are set again on every bind, not only on creation, so a
			// recycled row always shows the same styling.
			viewHolder.mTitle.setTextSize(machSize(18));
			viewHolder.mTitle.setTextColor(Color.parseColor("#eb6109"));
			// The content is prefixed with two spaces to indent it under the title.
			viewHolder.mContent.setText("  " + question.content);
			return convertView;
		}

		class ViewHolder {

			TextView mTitle;
			TextView mContent;

		}
	}

}
