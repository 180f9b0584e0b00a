/*
 * ListView adapter over recorded audio files that labels each row by its position. The static
 * flags isedit and choose switch the rows between marking the selected recording and offering
 * delete buttons. A delete removes both the file and the list entry, shifts choose so it keeps
 * pointing at the same recording, and then calls back to the host, which must implement
 * RecordMusicCallback.
 */
package com.dalralio.music1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.music1.R;

import java.io.File;
import java.util.List;

public class RecordMusicAdapter extends BaseAdapter {

	private Context context;
	private List<File> list;
	/**
	 * Static, so the selection and the edit mode are shared by every instance of this adapter.
	 */
	public static int choose = 0;
	public static boolean isedit = false;

	private RecordMusicCallback callback;

	public interface RecordMusicCallback {
		void update();
	}

	public RecordMusicAdapter(Context context, List<File> list) {
		super();
		this.context = context;
		this.list = list;
		// The cast throws ClassCastException unless the context implements RecordMusicCallback.
		callback = (RecordMusicCallback) context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.record_music_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isedit) {
			holder.iv_img.setVisibility(View.VISIBLE);
			holder.iv_img.setImageResource(R.drawable.remind_close);
			// The click handler reads the row index back from the tag set here.
			holder.iv_img.setTag(position);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					File file = list.get(p);
					if (file.exists()) {
						// Example: with choose at 3, deleting row 1 moves choose to 2, deleting
						// row 3 resets it to 0, and deleting row 5 leaves it at 3.
						if (p == choose) {
							choose = 0;
						} else if (p < choose) {
							choose--;
						}
						file.delete();
						list.remove(p);

						// The host must refresh the list, because this adapter does not notify
						// itself after removing an entry.
						callback.update();
					}
				}
			});
		} else {
			holder.iv_img.setVisibility(View.GONE);

			if (position == choose) {
				holder.iv_img.setImageResource(R.drawable.choice_tick);
				holder.iv_img.setVisibility(View.VISIBLE);
			}
		}

		// Rows are named by their position, so the labels renumber after a delete.
		holder.tv_name.setText("音频" + (position + 1));

		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_total;
		ImageView iv_img;

	}

}
