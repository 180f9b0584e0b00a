/*
 * Shows one music category as a paged, pull-to-refresh list of tracks that can be downloaded, and
 * plays tracks that are already on disk. onCreate picks the endpoint from the category id in the
 * arguments. initView builds the list and loads page 1. Pull gestures and searchMusicList then
 * reload page 1 or append the next page through RequestMusicList, whose callbacks share
 * curPageIndex and curPageLoading with the callers. Each row's holder either plays the local file
 * or starts a download, and playMusicVo first checks the membership record. Play events from
 * EventBus restamp the rows so the current track shows its state.
 */
package com.dalralio.music1.activity;

import Bean.MusicVo_Entity;
import Bean.MusicVo_Entity_Result;
import Bean.VipVo_Entity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.player.MusicUtil;
import com.dalralio.music1.widget.LoadTipView;
import com.tamsiree.rxkit.RxFileTool;
import com.tamsiree.rxkit.view.RxToast;

import constants.MACRO;

import download.DownloadInfo;
import download.DownloadManager;
import download.DownloadState;
import download.DownloadViewHolder;

import eventbus.Event;
import eventbus.MainEvent_CurPlay;

import java.io.File;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MusicStoreFragment extends Fragment {

    /**
     * Makes initView register with EventBus only once per view, and lets onDestroyView unregister
     * only when registration happened.
     */
    private boolean EventBusRegisterFlag = false;

    private MyAdapter adapter;
    private PullToRefreshListView listView;
    private LoadTipView loadView;
    /**
     * Sent as category_id with each request; replaced by searchMusicList.
     */
    private String classifyId = "";
    private String name =  "";

    /**
     * Page number, starting at 1, sent with each request. Pull-up raises it before requesting, and
     * it is stepped back when no new rows arrive.
     */
    private int curPageIndex = 1;
    /**
     * True while a request is in flight. RequestMusicList sets it and onFinished clears it, so
     * overlapping pulls are dropped rather than queued.
     */
    private boolean curPageLoading = false;

    private String mUrl = "";

    /**
     * Stores the category id under MACRO.NORMAL_OBJ, the key onCreate reads.
     * MusicStoreListActivity builds the same bundle directly through FragmentPagerItem.
     */
    public static MusicStoreFragment newInstance(String str) {
        MusicStoreFragment fragment = new MusicStoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MACRO.NORMAL_OBJ, str);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            classifyId = getArguments().getString(MACRO.NORMAL_OBJ);
        }
        // The endpoint is chosen once per fragment: the id "9999999999" gets the hot-list URL and
        // any other id gets the plain list URL.
        if("9999999999".compareTo(classifyId) == 0) {
            mUrl = "https://music-api.example/api/music/listByHot";
        } else {
            mUrl = "https://music-api.example/api/music/list";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.musicstore_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Copies MainActivity's static current id and play state into every row, then redraws. Does
     * nothing until initView has built the adapter.
     */
    public void updateCurPlayMusic() {
        if(adapter == null) return;
        adapter.updateCurPlayMusic(MainActivity.curPlayMusicId, MainActivity.curPlayState);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets to page 1 and asks for a replacing load with the new filters. The id and name stay
     * set for later pulls. If a request is already in flight, RequestMusicList drops this one.
     */
    public void searchMusicList(String classify_id, String mname) {

        this.classifyId = classify_id;
        this.name = mname;
        curPageIndex = 1;
        RequestMusicList(true);
    }

    // 初始化界面
    private void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page;
        // orderOnRefresh handles both.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyAdapter(this.getContext(), R.layout.fragment_musicstore_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);

        loadView = (LoadTipView) view.findViewById(R.id.loadView);
        // The load tip offers no retry tap, but it lets an empty list still be pulled to refresh.
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);

        // 注册事件总线
        if(EventBusRegisterFlag == false) {
            EventBusRegisterFlag = true;
            EventBus.getDefault().register(this);
        }

        // The adapter was created above with no items, so each view creation shows the loading tip
        // and requests page 1 as a replacing load.
        if(adapter.getCount() == 0) {
            loadView.showLoading();
            RequestMusicList(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 注销事件总线
        if(EventBusRegisterFlag) {
            EventBusRegisterFlag = false;
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Checks three gates in order: expired membership, retest time reached, evaluation pending.
     * Each one shows a warning, opens its screen after 500 ms and returns without playing. Only
     * when all pass, and the item's file exists and the play service is available, is the track
     * queued and played. With no membership record it returns silently.
     */
    public void playMusicVo(MusicVo_Entity item) {
        VipVo_Entity vipVo = MyApplication.getInstance().getVipVo_entity();
        if (vipVo == null) return;

        if (vipVo.getVip_status() == 0) { // 会员过期
            RxToast.warning(getActivity(), "会员已到期，请充值!", Toast.LENGTH_SHORT, true).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityJumpManager.toHuiYuanChongZhiActivity(getActivity());
                }
            }, 500);
            return;
        } else if (vipVo.getTest_time() <= new Date().getTime()) { // 重新测试未完成
            RxToast.warning(getActivity(), "重测时间已到，请认真完成测试!", Toast.LENGTH_SHORT, true).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityJumpManager.toEarTestPrepare(getActivity(), 16);
                }
            }, 500);
            return;
        } else if (vipVo.getNeed_evaluate() == 1) { // 耳鸣量表评估未完成
            RxToast.warning(getActivity(), "重测时间已到，请认真完成耳鸣评估(4项)!", Toast.LENGTH_SHORT, true).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityJumpManager.toNewQuestionnaireSurvey(getActivity(), 10);
                }
            }, 500);
            return;
        }

        if(item == null) return;
        if(RxFileTool.isFileExists(item.getPath()) == false) return;
        MusicService playService = MyApplication.getInstance().getplayService();
        if(playService == null) return;

        // Fills the item's metadata from the local file before it is queued.
        MusicUtil.fullMusicInfo(RxFileTool.getFileByPath(item.getPath()), item);

        // addPlayItem returns the item's index in the play queue, and PlaycurPosition starts
        // playback at that index.
        int index = playService.addPlayItem(item);
        playService.PlaycurPosition(index, false);

        ActivityJumpManager.toPlayingActivity(getContext());
        adapter.notifyDataSetChanged();
    }

    // 请求音乐数据列表
    private void RequestMusicList(final boolean isRefreshDown) {

        if(MyApplication.getInstance() == null) return;
        // For pull-up, undoes the increment made by onPullUpToRefresh, so the next pull asks for
        // the same page again.
        if(curPageLoading == true) { // 正在加载: 这次下拉/上拉不请求, 收起刷新, 上拉的页码退回
            listView.onRefreshComplete();
            if(!isRefreshDown) curPageIndex--;
            return;
        }

        curPageLoading = true;
        // Captured before the request so onFinished can tell whether an append added any rows.
        final int countBefore = adapter.getCount();
        RequestParams params = new RequestParams(mUrl);
        // The "" + prefix turns each value into a string; a null becomes "null".
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("category_id", classifyId);
        params.addBodyParameter("name", name);
        // Pages hold 20 items, and curPageIndex selects which page.
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("page", "" + curPageIndex);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {

                // Date fields in the response are parsed with this pattern.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                MusicVo_Entity_Result result = null;
                // A parse failure leaves result null, which shows the load-failed tip.
                try {
                    result = gson.fromJson(response, MusicVo_Entity_Result.class);
                } catch (Exception e) {
                }

                if (result == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                } else if (result.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                    return;
                } else if (result.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + result.getMessage());
                    return;
                } else if (result.getResult() == null) {
                    loadView.showEmpty("加载失败! " + result.getMessage());
                    return;
                }
                if(result.getResult().getItems() == null) {
                    loadView.showEmpty("暂无歌曲信息", R.drawable.empty_data);
                    return;
                }

                // Clearing waits until the response is accepted, so the early returns above keep
                // the rows already shown.
                if(isRefreshDown) {
                    adapter.clearAllData();
                }

                if(result.getResult().getItems().length > 0) {
                    for (int i = 0; i < result.getResult().getItems().length; ++i) {
                        adapter.add(result.getResult().getItems()[i]);
                    }
                } else if(isRefreshDown == false) {
                    RxToast.success(getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();

                // Example: a refresh that returns 0 items clears the adapter, the count is 0, and
                // the empty tip shows.
                if (adapter.getCount() == 0 ) {
                    loadView.showEmpty("暂无歌曲信息", R.drawable.empty_data);
                } else {
                    loadView.hide();
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // A network failure on refresh empties the list and shows the fail tip. On pull-up
                // the current rows stay, and onFinished rewinds the page.
                if(isRefreshDown == true) {  // 第一页加载失败时显示失败提示
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                // Runs when the request ends, so the busy flag is released whatever the outcome.
                curPageLoading = false;
                listView.onRefreshComplete();
                // Example: on page 3, pull-up sets 4. If nothing was appended, the count equals
                // countBefore and the index returns to 3.
                if(!isRefreshDown && adapter.getCount() == countBefore) curPageIndex--; // 上拉没加载到新的一页: 页码退回
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    // 下拉刷新、上拉加载监听
    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down restarts from page 1 and replaces the rows.
            curPageIndex = 1;
            RequestMusicList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The increment happens before the request. RequestMusicList or onFinished steps it
            // back when no new rows arrive.
            curPageIndex ++;
            RequestMusicList(false);
        }
    };

    //更新下载进度条
    public class DownloadItemViewHolder extends DownloadViewHolder {
        private MusicVo_Entity obj;
        /**
         * The star plays the track if its file exists. Otherwise it starts a download of the URL
         * to the item's path, keyed by music id, with this holder receiving progress, and shows
         * "0%" at once.
         */
        @org.xutils.view.annotation.Event(type=View.OnClickListener.class, value=R.id.iv_star)
        private void toggleEvent(View view) {
            if (RxFileTool.isFileExists(obj.getPath())) { //如果文件存在，播放功能
                playMusicVo(obj);
            } else { // 如果文件不存在，下载功能
                DownloadManager.getInstance()
                        .startDownload(obj.getUrl(), obj.getMusicId(), obj.getPath(), true, false, this);
                textview_state.setText("0%");
            }
        }

        @ViewInject(R.id.textview_state)
        TextView textview_state;

        public DownloadItemViewHolder(View view, MusicVo_Entity obj, DownloadInfo info) {
            super(view, info);
            this.obj = obj;
            refresh();
        }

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
         * With no download record it returns and leaves the row's text alone. WAITING and STARTED
         * show the percentage, and the other non-finished states show blank.
         */
        public void refresh() {
            if (downloadInfo == null) return;
            textview_state.setVisibility(View.VISIBLE);
            textview_state.setText("");

            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                    textview_state.setText(downloadInfo.getProgress() + "%");
                    break;
                case ERROR:
                case STOPPED:
                    textview_state.setText("");
                    break;
                // Any refresh that sees FINISHED saves the item to the database, removes the
                // download record and calls playMusicVo. This includes the refresh calls made from
                // the constructor and getView.
                case FINISHED:
                    MyApplication.getInstance().saveMusicVoEntityToDB(obj);
                    DownloadManager.getInstance().removeDownload(downloadInfo, obj);
                    playMusicVo(obj);
                    break;
                default:
                    textview_state.setText("");
                    break;
            }
        }
    }

    /**
     * Backs the list with MusicVo_Entity rows. Each row gets its own download holder, and the row
     * shows the play state from MainActivity.
     */
    public class MyAdapter extends ArrayAdapter<MusicVo_Entity> {
        private Context mContext;
        private int resourceId;
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int resourceId) {
            super(context, resourceId);
            this.resourceId = resourceId;
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(mContext);
        }

        public void clearAllData() {
            clear();
        }

        /**
         * Clears every row's state, then sets playState on the row whose id matches. The "" +
         * musicId form turns a null id into "null".
         */
        public void updateCurPlayMusic(String musicId, String playState) {
            for (int i = 0; i < getCount(); ++i) {
                MusicVo_Entity item = getItem(i);
                if(item != null) {
                    item.setPlayState("");
                    if (item.getMusicId().compareTo("" + musicId) == 0) {
                        item.setPlayState(playState);
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicVo_Entity item = getItem(position);
            // May be null for tracks never queued; refresh then does nothing.
            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(item);
            // convertView is not reused, so each bind inflates a new row and a new holder.
            convertView = mLayoutInflater.inflate(resourceId, parent, false);
            DownloadItemViewHolder itemViewHolder = new DownloadItemViewHolder(convertView, item, downloadInfo);
            convertView.setTag(itemViewHolder);
            itemViewHolder.refresh();

            display((ImageView) convertView.findViewById(R.id.imageview_head), item.getImage(), true);
            TextView textview_name = (TextView) convertView.findViewById(R.id.textview_name);
            TextView textview_des = (TextView) convertView.findViewById(R.id.textview_des);
            TextView textview_state = (TextView) convertView.findViewById(R.id.textview_state);
            textview_name.setText("" + item.getName());
            textview_des.setText(item.getHits() + "人使用");

            // This text is set after the holder's refresh, so download progress appears only from
            // later callbacks. The current track shows playing or paused according to
            // curPlayState, and other tracks show their duration.
            if(item.getMusicId().compareTo("" + MainActivity.curPlayMusicId) == 0) {
                textview_state.setText("正在播放");
                if("playStart".compareTo(MainActivity.curPlayState) == 0) {
                    textview_state.setText("正在播放");
                } else if("playPause".compareTo(MainActivity.curPlayState) == 0) {
                    textview_state.setText("暂停播放");
                }
            } else {
                textview_state.setText("" + item.getDurationDes());
            }
            return convertView;
        }

        /**
         * Loads the image through xUtils, center-cropped and optionally circular. The same
         * placeholder shows while loading and on failure.
         */
        private void display(ImageView imageView, String url, boolean circular) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCircular(circular)
                    .setCrop(true)
                    .setLoadingDrawableId( R.drawable.default_song_backgroud)
                    .setFailureDrawableId( R.drawable.default_song_backgroud)
                    .build();
            x.image().bind(imageView, url, imageOptions);
        }
    }

    // 主界面,事件总触发
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {

        if (event == null) {
            return;
        }

        if (event instanceof MainEvent_CurPlay) { // 通知播放 事件
            updateCurPlayMusic();

        }
    }
}
