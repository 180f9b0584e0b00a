/*
 * ListView adapter for reminders that shows each RemindModel's weekday, time of day and content.
 * The row's delete button is forwarded to a RemindItemCallback together with the row index. Rows
 * are reused through a ViewHolder kept in the row's tag, and the delete listener is replaced on
 * every bind so a recycled row reports its current index.
 */
package com.dalralio.music1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.music1.R;
import com.dalralio.music1.callback.RemindItemCallback;
import com.dalralio.music1.model.RemindModel;
import com.dalralio.music1.utils.DateTimeUtil;
import com.dalralio.music1.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class RemindAdapter extends BaseAdapter {
	private Context context;
	private List<RemindModel> data;
	private RemindItemCallback callback;

	public RemindAdapter(Context paramContext, List<RemindModel> paramList, RemindItemCallback callback) {
		this.context = paramContext;
		this.data = paramList;
		this.callback = callback;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int paramInt) {
		return this.data.get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(final int index, View paramView, ViewGroup paramViewGroup) {
		ViewHolder viewHolder;
		if (paramView == null) {
			paramView = LayoutInflater.from(this.context).inflate(R.layout.remind_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_time = ((TextView) paramView.findViewById(R.id.tv_time));
			viewHolder.tv_week = ((TextView) paramView.findViewById(R.id.tv_week));
			viewHolder.tv_remindstr = ((TextView) paramView.findViewById(R.id.tv_remindstr));
			viewHolder.btn_delete = ((ImageView) paramView.findViewById(R.id.btn_delete));
			viewHolder.view_content = ((LinearLayout) paramView.findViewById(R.id.view_content));
			paramView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) paramView.getTag();
		}

		RemindModel model = this.data.get(index);
		// getLongTime is passed to the Date constructor, which reads it as epoch milliseconds.
		Date date = new Date(model.getLongTime());
		DateTimeUtil.GetDateStr(date, "yy/MM/dd");
		String week = DateTimeUtil.getWeekStr(date);
		// HH:mm is a 24-hour format, so 2:05 in the afternoon shows as 14:05.
		String time = DateTimeUtil.GetDateStr(date, "HH:mm");

		StringUtils.setViewText(viewHolder.tv_week, week, "");
		StringUtils.setViewText(viewHolder.tv_time, time, "");

		// The text is the localized remindstr_tip prefix followed directly by the reminder
		// content.
		viewHolder.tv_remindstr
				.setText(this.context.getString(R.string.remindstr_tip) + model.getRemindContent());

		viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback receives the list index rather than the model, so the caller must
				// remove the item from the same list and refresh the view.
				callback.deleteRemind(index);
			}
		});
		return paramView;
	}

	private static final class ViewHolder {
		ImageView btn_delete;
		TextView tv_time;
		TextView tv_week;
		TextView tv_remindstr;
		LinearLayout view_content;
	}

}
