/*
 * Shows the music service's current playlist in a full-width popup and plays the song the user
 * taps. The constructor inflates the layout, binds the adapter to one shared list and fills it
 * through setData. A row tap is posted to the handler with the row id, and the popup dismisses
 * once the service reports the switch succeeded. The close label dismisses it directly.
 */
package com.dalralio.music1.widget;

import Bean.MusicVo_Entity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.adapter.PopMusicAdapter;
import com.dalralio.music1.service.MusicService;

import java.util.ArrayList;
import java.util.List;

public class PlayListPopupWindow extends PopupWindow {
	private View playlistmeun;
	private ListView playListView;
	private PopMusicAdapter adapter;

	/**
	 * The adapter holds this same list object, so setData refills it in place rather than
	 * replacing it.
	 */
	private List <MusicVo_Entity> list = new ArrayList<MusicVo_Entity>();;
	private TextView view_close;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			Message msg = myHandler.obtainMessage();
			msg.what = 1;
			// The row id, narrowed to int, is the position handed to the service.
			msg.arg1 = (int)l;
			myHandler.sendMessage(msg);
		}
	};

	/**
	 * The no-argument Handler runs on the looper of the thread that builds the popup.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// play the clicked song and close the popup once playback switched
			if (msg.what == 1) {
				if(MyApplication.getInstance().getplayService().PlaycurPosition(msg.arg1,false))
				dismiss();
			}

		}
	};
	public PlayListPopupWindow(Context mcontext) {

		playlistmeun = ((LayoutInflater)mcontext.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(
				R.layout.popplaylist, null);

		playListView = (ListView) playlistmeun.findViewById(R.id.playlist);

		adapter = new PopMusicAdapter(mcontext, list);
		playListView.setAdapter(adapter);

		playListView.setOnItemClickListener(itemClickListener);


		view_close = (TextView)playlistmeun.findViewById(R.id.view_close);
		view_close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		this.setContentView(playlistmeun);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popuStyle);
		// ARGB colour: alpha 0xb0 gives black at about 69% opacity.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		setData();
	}


	/**
	 * Can be called again to refresh. With no service, the list stays empty and the now-playing
	 * name is "".
	 */
	public void setData(){
		list.clear();
		MusicService service = MyApplication.getInstance().getplayService();
		if(service!=null)list.addAll(service.Getplaylist());
		if(service!=null)adapter.setnowplay(service.Getthisplay_songname());
		else adapter.setnowplay("");
		adapter.notifyDataSetChanged();

	}

}
