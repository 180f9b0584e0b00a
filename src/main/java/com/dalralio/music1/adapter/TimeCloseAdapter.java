/*
 * Shows a list of TimeCloseModel entries as rows, each with a title and a marker image that is
 * visible only when that entry is selected. Each row caches its two child views in a ViewHolder
 * stored in the row's tag, so the lookups run once per inflated row and recycled rows skip them.
 */
package com.dalralio.music1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.music1.R;
import com.dalralio.music1.model.TimeCloseModel;

import java.util.List;

public class TimeCloseAdapter extends BaseAdapter {
	private Context mContext;
	private List<TimeCloseModel> data;

	public TimeCloseAdapter(Context mContext, List<TimeCloseModel> data) {
		super();
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model, so callers must index the list to get the
		// entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so inflate one and cache its
		// children; otherwise reuse the cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.timeclose_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		TimeCloseModel model = data.get(position);
		holder.title.setText(model.getTitle());
		if (model.isSelected()) {
			holder.iv_selected.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the marker's space in the layout whether or not the
			// row is selected.
			holder.iv_selected.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView title;
		public ImageView iv_selected;

	}
}
