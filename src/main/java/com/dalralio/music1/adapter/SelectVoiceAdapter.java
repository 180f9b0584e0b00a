/*
 * List adapter over string maps: each row shows the "name" value and a check mark only when
 * "checked" equals the text "true". The list is stored by reference. Callers change a selection by
 * editing its maps and then notifying the adapter.
 */
package com.dalralio.music1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.music1.R;

import java.util.List;
import java.util.Map;

/**
 * 铃声列表: 每项 "name" 铃声名, "checked" 是否选中
 */
public class SelectVoiceAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public SelectVoiceAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their views cached in a ViewHolder tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.selectvoice_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.tv_name.setText(map.get("name"));
		// Calling equals on the literal avoids a null check. A missing value or any other text,
		// e.g. "TRUE", hides the check with GONE.
		holder.iv_check.setVisibility("true".equals(map.get("checked")) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		ImageView iv_check;
	}
}
