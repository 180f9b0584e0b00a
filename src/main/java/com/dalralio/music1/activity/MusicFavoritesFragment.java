/*
 * Shows the locally stored music list, read from the xUtils database on a worker thread and posted
 * back to the main thread into a pull-to-refresh list. Tapping a row plays the file if it exists
 * on disk, or else starts a download whose progress callbacks redraw that row. Long-pressing a row
 * asks for confirmation, then deletes the database row and the file and removes the item from the
 * adapter and the service play list. Play-state events from EventBus redraw the rows, and
 * MainActivity's static current-music fields decide which row shows the playing or paused label.
 */
package com.dalralio.music1.activity;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.dialog.CustomDialog;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.player.MusicUtil;
import com.dalralio.music1.widget.LoadTipView;
import com.tamsiree.rxkit.RxFileTool;
import com.tamsiree.rxkit.view.RxToast;

import download.DownloadInfo;
import download.DownloadManager;
import download.DownloadState;
import download.DownloadViewHolder;

import eventbus.Event;
import eventbus.MainEvent_CurPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MusicFavoritesFragment extends Fragment {

	/**
	 * Guards against registering with EventBus twice when the view is rebuilt; initView sets it
	 * and onDestroyView clears it, so registration follows the view's lifetime.
	 */
	private boolean EventBusRegisterFlag = false;

	/**
	 * Passes an empty Bundle because the fragment reads no arguments.
	 */
	public static MusicFavoritesFragment newInstance() {
		MusicFavoritesFragment fragment = new MusicFavoritesFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view_content = inflater.inflate(R.layout.musicstore_fragment, null);

		initView(view_content);

		return view_content;
	}

	private LoadTipView loadView;
	private PullToRefreshListView listView;
	private MyAdapter adapter;

	/**
	 * Called from the EventBus handler; returns early if no view has been built yet, because the
	 * adapter is only created in initView.
	 */
	public void updateCurPlayMusic() {
		if (adapter == null) {
			return;
		}
		adapter.updateCurPlayMusic(MainActivity.curPlayMusicId, MainActivity.curPlayState);
		adapter.notifyDataSetChanged();
	}

	private void initView(View parentView) {
		listView = (PullToRefreshListView) parentView.findViewById(R.id.pull_lv);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// The adapter is created fresh for each view, so rows loaded before a view was destroyed
		// are dropped and reloaded in onResume.
		adapter= new MyAdapter(getContext(), R.layout.fragment_musicstore_list_item);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(orderOnRefresh);

		loadView = (LoadTipView) parentView.findViewById(R.id.loadView);

		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(listView);

		if (EventBusRegisterFlag == false) {
			EventBusRegisterFlag = true;
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (EventBusRegisterFlag) {
			EventBusRegisterFlag = false;
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Reloads the whole list every time the fragment resumes, so files downloaded or deleted
	 * elsewhere show up when the user returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadView.showLoading();
		RequestMusicList(true);
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> orderOnRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			RequestMusicList(true);
		}
		// Left empty because the list mode is PULL_FROM_START, so pulling up never triggers it.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}
	};

	/**
	 * Playback is gated in a fixed order: VIP status, then retest time, then pending evaluation,
	 * then the file's existence and the service. The first failing check wins, and after its toast
	 * a redirect to the matching screen is posted.
	 */
	public void playMusicVo(MusicVo_Entity obj) {
		if (obj == null) {
			return;
		}
		// A missing VIP object silently blocks playback, with no toast and no redirect.
		VipVo_Entity vipVo = MyApplication.getInstance().getVipVo_entity();
		if (vipVo == null) {
			return;
		}
		if (vipVo.getVip_status() == 0) {
			RxToast.warning(getActivity(), "会员已到期，请充值!", Toast.LENGTH_SHORT, true).show();
			// The redirect is delayed 500 ms so the warning toast is shown before the new screen
			// opens.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ActivityJumpManager.toHuiYuanChongZhiActivity(getActivity());
				}
			}, 500);
			return;
		}
		// getTest_time is compared against the current time in epoch milliseconds, so any value at
		// or before now, including 0, sends the user to the test screen.
		if (vipVo.getTest_time() <= (new Date()).getTime()) {
			RxToast.warning(getActivity(), "重测时间已到，请认真完成测试!", Toast.LENGTH_SHORT, true).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ActivityJumpManager.toEarTestPrepare(getActivity(),16);
				}
			}, 500);
			return;
		}
		if (vipVo.getNeed_evaluate() == 1) {
			RxToast.warning(getActivity(), "重测时间已到，请认真完成耳鸣评估(4项)!", Toast.LENGTH_SHORT, true).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ActivityJumpManager.toNewQuestionnaireSurvey(getActivity(),10);
				}
			}, 500);
			return;
		}

		// Files not yet downloaded are ignored here; the row click starts a download for them
		// instead.
		if (!RxFileTool.isFileExists(obj.getPath())) {
			return;
		}
		MusicService play_service= MyApplication.getInstance().getplayService();
		if (play_service == null) {
			return;
		}
		// Fills the entity's metadata from the file before it is handed to the service's play
		// list.
		MusicUtil.fullMusicInfo(RxFileTool.getFileByPath(obj.getPath()), obj);
		// addPlayItem's return value is used as the position passed to PlaycurPosition, so the new
		// item starts playing at once.
		play_service.PlaycurPosition(play_service.addPlayItem(obj),false);
		ActivityJumpManager.toPlayingActivity(getContext());
	}

	/**
	 * isRefreshDown true clears the adapter before adding rows; false appends and shows a
	 * no-more-data toast when nothing came back. Only true is passed in this class.
	 */
	private void RequestMusicList(final boolean isRefreshDown) {
		if (MyApplication.getInstance() == null) {
			return;
		}

		// The database is read off the main thread, and every UI change is posted back through
		// x.task().post.
		x.task().run(new Runnable() {
			@Override
			public void run() {
				DbManager db;
				try {
					db = x.getDb(MyApplication.getInstance().getDaoConfig());
				} catch (DbException e) {
					e.printStackTrace();
					x.task().post(new Runnable() {
						@Override
						public void run() {
							loadView.showEmpty("加载失败!");
							listView.onRefreshComplete();
						}
					});
					return;
				}

				// If the query below throws, list keeps this empty ArrayList, so the final posted
				// block still runs after the failure post and shows the empty view.
				List list = new ArrayList<MusicVo_Entity>();
				try {
					// Rows are ordered by insertDate with the descending flag set, and at most
					// 1000 are read.
					list = db.selector(MusicVo_Entity.class).orderBy("insertDate", true).limit(1000).findAll();
				} catch (DbException e) {
					e.printStackTrace();
					x.task().post(new Runnable() {
						@Override
						public void run() {
							loadView.showEmpty("加载失败!");
							listView.onRefreshComplete();
						}
					});
				}
				// A null result from findAll is treated as an empty list: the empty tip is shown
				// and the refresh spinner is stopped.
				if (list == null) {
					x.task().post(new Runnable() {
						@Override
						public void run() {
							loadView.showEmpty("暂无歌曲信息", R.drawable.empty_data);
							listView.onRefreshComplete();
						}
					});
					return;
				}

				// Copied into a final local so the posted Runnable can capture it.
				final List musicList = list;
				x.task().post(new Runnable() {
					@Override
					public void run() {
						if (isRefreshDown) {
							adapter.clearAllData();
						}
						if (musicList.size() > 0) {
							for (int i=0;i<musicList.size();i++) {
								adapter.add((MusicVo_Entity)musicList.get(i));
							}
						}
						else {
							if (!isRefreshDown) {
								RxToast.success(getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
							}
						}

						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();

						// The empty or list state is chosen from the adapter's total count, not
						// from this batch, so appended pages keep the list visible.
						if (adapter.getCount() == 0) {
							loadView.showEmpty("暂无歌曲信息", R.drawable.empty_data);
						}
						else {
							loadView.hide();
						}
					}
				});
			}
		});
	}

	/**
	 * Subscribed on the main thread because updateCurPlayMusic touches the adapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		if (event == null) return;

		if (event instanceof MainEvent_CurPlay) {
			updateCurPlayMusic();
		}
	}

	/**
	 * Rows hold MusicVo_Entity items. Each row gets a DownloadItemViewHolder that wires click
	 * handling and download progress to that item.
	 */
	public class MyAdapter extends ArrayAdapter<MusicVo_Entity> {
		private int resourceId;
		Context mContext;
		LayoutInflater mLayoutInflater;
		public MyAdapter(Context context, int resource) {
			super(context, resource);
			resourceId = resource;
			mContext = context;
			mLayoutInflater= LayoutInflater.from(context);
		}

		public void clearAllData() {
			clear();
		}

		/**
		 * First clears every item's play state to "", then sets playState on the item whose id
		 * matches. ""+musicId turns a null id into the string "null", so with no current music no
		 * row matches.
		 */
		public void updateCurPlayMusic(String musicId, String playState) {
			for (int i=0; i<this.getCount(); i++) {
				MusicVo_Entity tmpEntity = this.getItem(i);
				if (tmpEntity == null) {
					continue;
				}
				tmpEntity.setPlayState("");
				if (tmpEntity.getMusicId().compareTo(""+musicId) == 0) {
					tmpEntity.setPlayState(playState);
				}
			}
		}

		/**
		 * convertView is not reused; each call inflates a new row and a new holder bound to the
		 * current item, so a holder never serves two items.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MusicVo_Entity item= getItem(position);
			DownloadInfo downloadInfo= DownloadManager.getInstance().getDownloadInfo(item);

			View view= mLayoutInflater.inflate(resourceId, parent, false);
			DownloadItemViewHolder holder= new DownloadItemViewHolder(view, item, downloadInfo);
			view.setTag(holder);
			holder.refresh();

			ImageView backImageView= (ImageView)(view.findViewById(R.id.imageview_head));
			display(backImageView, item.getImage(), true);

			TextView nameTextView= (TextView)(view.findViewById(R.id.textview_name));
			TextView desTextView= (TextView)(view.findViewById(R.id.textview_des));
			TextView stateTextView= (TextView)(view.findViewById(R.id.textview_state));

			nameTextView.setText(""+item.getName());
			desTextView.setText(""+item.getHits()+"人使用");

			// The playing row shows a play or pause label based on MainActivity.curPlayState, and
			// any other state keeps the default playing label; every other row shows its duration
			// text.
			if (item.getMusicId().compareTo(""+MainActivity.curPlayMusicId) == 0) {
				stateTextView.setText("正在播放");
				if ("playStart".compareTo(MainActivity.curPlayState) == 0) {
					stateTextView.setText("正在播放");
				}
				else if ("playPause".compareTo(MainActivity.curPlayState) == 0) {
					stateTextView.setText("暂停播放");
				}
			}
			else {
				stateTextView.setText(""+item.getDurationDes());
			}
			return view;
		}

		/**
		 * Loads the image asynchronously through xUtils, showing the default drawable while
		 * loading and on failure.
		 */
		private void display(ImageView imageView, String url, boolean circular) {
			ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.setCircular(circular).setCrop(true).setLoadingDrawableId(R.drawable.default_song_backgroud)
					.setFailureDrawableId(R.drawable.default_song_backgroud).build();
			x.image().bind(imageView, url, imageOptions);
		}
	}

	/**
	 * Receives download callbacks and annotated click events for one row. The ViewInject field and
	 * Event methods are bound through xUtils, which the DownloadViewHolder base is expected to set
	 * up.
	 */
	public class DownloadItemViewHolder extends DownloadViewHolder {
		private MusicVo_Entity obj;

		@ViewInject(R.id.textview_state)
		TextView textview_state;

		/**
		 * refresh runs here and again in getView; with no downloadInfo for the item it returns at
		 * once.
		 */
		public DownloadItemViewHolder(View view, MusicVo_Entity obj, DownloadInfo downloadInfo) {
			super(view, downloadInfo);
			this.obj= obj;
			refresh();
		}

		@org.xutils.view.annotation.Event(type=View.OnClickListener.class, value=R.id.root_view)
		private void toggleEvent(View view) {
			String downLoadId= obj.getMusicId();
			if (RxFileTool.isFileExists(obj.getPath())) {
				playMusicVo(obj);
			}
			else {
				// The holder is passed as the download callback, so progress updates this row. The
				// label starts at 0% until the first callback arrives.
				DownloadManager.getInstance().startDownload(obj.getUrl(), downLoadId, obj.getPath(), true, false, this);
				textview_state.setText("0%");
			}
		}

		/**
		 * The same handler serves long presses on the whole row and on the delete icon; returning
		 * true consumes the long press.
		 */
		@org.xutils.view.annotation.Event(type=View.OnLongClickListener.class, value={R.id.root_view, R.id.imageview_del})
		private boolean OnLongClickListener(View view) {
			CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage("确定删除当前歌曲吗!");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// Deletion runs on a worker thread. The database row is deleted before the
					// file, so if db.delete throws, the file and the list entry stay.
					x.task().run(new Runnable() {
						@Override
						public void run() {
							DbManager db;
							try {
								db = x.getDb(MyApplication.getInstance().getDaoConfig());
							} catch (DbException e) {
								e.printStackTrace();
								return;
							}

							try {
								db.delete(obj);
								RxFileTool.deleteFile(obj.getPath());

								// Adapter and play-list changes are posted to the main thread
								// because ArrayAdapter and the service are used from the UI.
								x.task().post(new Runnable() {
									@Override
									public void run() {
										adapter.remove(obj);
										adapter.notifyDataSetChanged();

										MusicService music_service= MyApplication.getInstance().getplayService();
										if (music_service == null) {
											return;
										}

										// delPlayItem is only called when the service has a play
										// list, so an item is never removed from a null list.
										if (music_service.Getplaylist() != null) {
											music_service.delPlayItem(obj);
										}
									}
								});
							} catch (DbException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			// setMessageGravity is called after create, on the builder.
			CustomDialog customDialog= builder.create();
			builder.setMessageGravity();
			customDialog.setCancelable(false);
			customDialog.show();

			return true;
		}

		/**
		 * The base update stores the new info, then the row is redrawn from it.
		 */
		@Override
		public void update(DownloadInfo downloadInfo) {
			super.update(downloadInfo);
			refresh();
		}

		@Override
		public void onWaiting() {
			refresh();
		}

		@Override
		public void onStarted() {
			refresh();
		}

		@Override
		public void onLoading(long total, long current) {
			refresh();
		}

		@Override
		public void onSuccess(File result) {
			refresh();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			refresh();
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			refresh();
		}

		/**
		 * Each download callback above funnels here. A null downloadInfo means no download exists
		 * for the item, and the row keeps its text from getView.
		 */
		public void refresh() {
			if (downloadInfo == null) {
				return;
			}
			textview_state.setVisibility(View.VISIBLE);
			textview_state.setText("11111111111");

			DownloadState state= downloadInfo.getState();
			switch(state) {
				case WAITING:
				case STARTED:
					// While waiting or started, the label shows the integer progress, for example
					// 42 becomes "42%".
					textview_state.setText(""+downloadInfo.getProgress()+"%");
					break;
				case ERROR:
				case STOPPED:
					textview_state.setText("11111111111");
					break;
				// When finished, the download record is removed and playback starts at once
				// through the same VIP and file checks as a tap.
				case FINISHED:
					textview_state.setVisibility(View.INVISIBLE);
					DownloadManager.getInstance().removeDownload(downloadInfo, obj);
					playMusicVo(obj);
					break;
				default:
					textview_state.setText("11111111111");
					break;
			}
		}
	}

}
