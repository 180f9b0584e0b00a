/*
 * ListView adapter for a music list that shows each entry's name and highlights the entry whose
 * name matches the string set through setnowplay. getView reuses rows through a ViewHolder kept in
 * the row's tag. It sets the icon visibility and text color on every bind, because a recycled row
 * still carries the previous item's state.
 */
package com.dalralio.music1.adapter;

import Bean.MusicVo_Entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.music1.R;

import java.util.List;

public class PopMusicAdapter extends BaseAdapter {
	private Context mContext;
	private List<MusicVo_Entity> data;
	/**
	 * Empty means nothing is highlighted; otherwise the value is compared with
	 * MusicVo_Entity.getName using equals.
	 */
	private String nowplay = "";

	public PopMusicAdapter(Context mContext, List<MusicVo_Entity> data) {
		super();
		this.mContext = mContext;
		this.data = data;
	}

	/**
	 * The new value takes effect on the next getView, so callers need notifyDataSetChanged to
	 * refresh the visible rows.
	 */
	public void setnowplay(String now) {
		this.nowplay = now;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_musiclist_item, null);
			holder.nowplaying = (ImageView) convertView.findViewById(R.id.nowplaying);
			holder.music_names = (TextView) convertView.findViewById(R.id.musicname);
			holder.nowplaying = (ImageView) convertView.findViewById(R.id.nowplaying);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		MusicVo_Entity music = data.get(position);
		holder.music_names.setText(music.getName());
		// Example: with nowplay set to "A", row "A" gets the visible icon and blue2 text, and
		// every other row gets a hidden icon and white text; with nowplay empty, all rows are
		// white.
		if (!nowplay.equals("")) {
			if (nowplay != null && nowplay.equals(music.getName())) {
				holder.nowplaying.setVisibility(View.VISIBLE);
				holder.music_names.setTextColor(mContext.getResources().getColor(R.color.blue2));

			} else {
				holder.nowplaying.setVisibility(View.INVISIBLE);
				holder.music_names.setTextColor(mContext.getResources().getColor(R.color.white));

			}
		} else {
			holder.nowplaying.setVisibility(View.INVISIBLE);
			holder.music_names.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView music_names;
		public ImageView nowplaying;

	}
}
