/*
 * Shows a paged, searchable list of the signed-in VIP's patient records, fetched from a remote
 * service 20 per page. Typing in the search box, tapping the all/search label or pulling down
 * resets to page 1 and reloads, while pulling up asks for the next page. All of these go through
 * RequestChildrenList, which shares curPageIndex and the curPageLoading guard, so only one request
 * runs at a time. Results fill MyAdapter, and LoadTipView shows the loading, empty or failure
 * state. Tapping a row opens MyRecordActivity with that record, and an exit-app event finishes the
 * screen and ends the process.
 */
package com.dalralio.music1.activity;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;
import Bean.VipVo_Entity_ResultP;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.DateTimeUtil;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.LoadTipView;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import constants.MACRO;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so the exit-app subscriber
 * lives only as long as the activity.
 */
public class PatientsSearchActivity extends BaseActivity {

    private TopBarView top_bar;
    private EditText edittext_search;
    private TextView textview_all;
    private PullToRefreshListView listView;
    private LoadTipView loadView;
    private MyAdapter adapter;
    /**
     * The 1-based page sent as "page". A pull-up raises it before its request, and it is lowered
     * again whenever that request is dropped, returns no items or fails, so it tracks the last
     * page actually loaded.
     */
    private int curPageIndex = 1;
    /**
     * Set when a request starts and cleared only in onFinished, which keeps this screen to one
     * request in flight.
     */
    private boolean curPageLoading = false;
    private ImageView iv_top_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.patients_search_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        edittext_search = (EditText) findViewById(R.id.edittext_search);
        edittext_search.addTextChangedListener(watcher);
        textview_all = (TextView) findViewById(R.id.textview_all);
        top_bar = (TopBarView) findViewById(R.id.top_view);
        top_bar.setTitle("我的患者");
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.pull_lv);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which appends the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyAdapter(this, R.layout.patients_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);
        // The adapter was created just above with no rows, so this first load always runs, with an
        // empty keyword for the unfiltered first page.
        if (adapter.getCount() == 0) {
            loadView.showLoading();
            RequestChildrenList(true, "");
        }
        textview_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label starts a new search, so paging restarts from page 1 before the reload.
                curPageIndex = 1;
                RequestChildrenList(true, edittext_search.getText().toString());
            }
        });
    }

    private void RequestChildrenList(final boolean isRefreshDown, String keyword) {
        if (MyApplication.getInstance() == null) {
            return;
        }
        // Example: on page 2, a pull-up sets the page to 3, but if a request is still running the
        // page drops back to 2, so the next pull-up asks for 3 again. A refresh that is dropped
        // here can still be re-run by onFinished.
        if (curPageLoading) {//如果正在加载，直接返回
            if (!isRefreshDown) curPageIndex--;//上拉被丢弃，页码退回
            return;
        }
        curPageLoading = true;
        String url = "https://music-service.example/api/vip/children";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("page", "" + curPageIndex);
        //按关键字筛选
        params.addBodyParameter("mobile", keyword);
        params.addBodyParameter("nick", keyword);
        params.addBodyParameter("note", keyword);


        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The date format lets Gson parse date fields in the response that use this
                // pattern.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                VipVo_Entity_ResultP response = null;
                try {
                    // Malformed JSON is swallowed, which leaves response null and is then shown as
                    // a load failure.
                    response = gson.fromJson(result, VipVo_Entity_ResultP.class);
                } catch (Exception ex) {
                }
                if (response == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }
                // A 403 status is passed to beforeExitCurApp, and nothing else is updated on
                // screen.
                if (response.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(PatientsSearchActivity.this);
                    return;
                }
                if (response.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + response.getMessage());
                    return;
                }
                if (response.getResult() == null) {
                    loadView.showEmpty("加载失败! " + response.getMessage());
                    return;
                }
                if (response.getResult().getItems() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }
                // Only a refresh replaces the rows. A pull-up appends the new page below the
                // existing ones.
                if (isRefreshDown) adapter.clearAllData();
                if (response.getResult().getItems().length > 0) {
                    for (int index = 0; index < response.getResult().getItems().length; index++) {
                        adapter.add(response.getResult().getItems()[index]);
                    }
                } else {
                    //没有更多啦~
                    if (!isRefreshDown) {
                        curPageIndex--;//页码退回
                        RxToast.success(PatientsSearchActivity.this, PatientsSearchActivity.this.getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                    }
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                // The empty view shows only when no rows remain after this update. Otherwise the
                // tip view is hidden and the list shows.
                if (adapter.getCount() == 0)
                    loadView.showEmpty(PatientsSearchActivity.this.getString(R.string.no_detail));
                else loadView.hide();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // A failed refresh clears the list and shows the failure view. A failed pull-up
                // keeps the loaded rows and rolls the page back.
                if (isRefreshDown) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                } else curPageIndex--;//加载更多失败，页码退回
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, releasing the guard. If the box text no
                // longer matches the keyword this request used, for example because the user typed
                // while a request was running and that refresh was dropped, a page-1 reload runs
                // with the current text.
                curPageLoading = false;
                listView.onRefreshComplete();
                //请求期间搜索内容已改变，按最新内容再搜索
                if (!keyword.equals(edittext_search.getText().toString()))
                    RequestChildrenList(true, edittext_search.getText().toString());
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A blank box labels the button "全部" (all); any other text labels it "搜索" (search).
            if (StringUtils.isBlank(edittext_search.getText().toString())) {
                textview_all.setText("全部");
            } else {
                textview_all.setText("搜索");
            }
            // Every edit restarts from page 1 and reloads with the current text, so the list
            // follows the box as the user types.
            curPageIndex = 1;
            RequestChildrenList(true, edittext_search.getText().toString());
        }
    };

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The pull-to-refresh list counts its header row as position 0, so one is subtracted
            // to index the adapter. Rows with no item are ignored.
            VipVo_Entity item = adapter.getItem(position - 1);
            if (item == null) {
                return;
            }
            Intent it = new Intent(PatientsSearchActivity.this, MyRecordActivity.class);
            Bundle b = new Bundle();
            // The record goes to MyRecordActivity as a Serializable extra under MACRO.NORMAL_OBJ.
            b.putSerializable(MACRO.NORMAL_OBJ, item);
            it.putExtras(b);
            startActivity(it);
            // Slide-in-from-right transition for the opened screen.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    };

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // A pull-down always reloads page 1 with the current search text.
            curPageIndex = 1;
            RequestChildrenList(true, edittext_search.getText().toString());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The page is raised before the request. RequestChildrenList lowers it again if the
            // request is dropped, empty or failed.
            curPageIndex++;
            RequestChildrenList(false, edittext_search.getText().toString());
        }

    };

    /**
     * Holds the loaded records and draws each one as a row with an avatar, nickname, registration
     * time and last login time.
     */
    public class MyAdapter extends ArrayAdapter<VipVo_Entity> {
        private int resourceId;
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            // The layout id is kept so getView can inflate rows from it.
            resourceId = textViewResourceId;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        public void clearAllData() {
            clear();
        }

        public void deleteItem(MusicVo_Entity vo) {
            if (vo == null) return;
            for (int i = 0; i < getCount(); i++) {
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VipVo_Entity item = getItem(position);
            // A recycled row is reused, and a new row is inflated only when the list passes none.
            // Every field is then re-bound, so a reused row never shows stale data.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(resourceId, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.imageview_head);
            // The avatar is always loaded in the circular style.
            display(icon, item.getIcon(), true);
            TextView textview_des1 = (TextView) convertView.findViewById(R.id.textview_des1);
            TextView textview_des2 = (TextView) convertView.findViewById(R.id.textview_des2);
            TextView textview_des3 = (TextView) convertView.findViewById(R.id.textview_des3);
            textview_des1.setText(StringUtils.getStringValueEx(item.getNick()));
            // The registration time is formatted from reg_time with GetDateStr, and the last login
            // time from a long value with transferLongToDate, both with the same pattern.
            textview_des2.setText("注册时间:" + DateTimeUtil.GetDateStr(item.getReg_time(), "yyyy-MM-dd HH:mm:ss"));
            textview_des3.setText("最后登录时间:" + DateTimeUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", item.getLast_login()));
            return convertView;
        }

        private void display(ImageView imageView, String url, boolean bool_yuanxing) {
            ImageOptions imageOptions = null;
            // The two option sets differ only in setCircular. Both center-crop the image and show
            // the launcher icon while loading and on failure.
            if (bool_yuanxing) {
                imageOptions = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setCircular(true)/**设置是否圆形显示*/
                        .setCrop(true)
                        .setLoadingDrawableId(R.drawable.ic_launcher)//默认显示的图片
                        .setFailureDrawableId(R.drawable.ic_launcher)//加载失败显示的图片
                        .build();
            } else {
                imageOptions = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setCircular(false)/**设置是否圆形显示*/
                        .setCrop(true)
                        .setLoadingDrawableId(R.drawable.ic_launcher)//默认显示的图片
                        .setFailureDrawableId(R.drawable.ic_launcher)//加载失败显示的图片
                        .build();
            }
            // xUtils loads the image in the background and binds it to the view with these
            // options.
            x.image().bind(imageView, url, imageOptions);
        }
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        // A null event is ignored.
        if (event == null) return;
        // An exit-app event finishes this screen and then ends the whole process with
        // System.exit(0).
        if (event instanceof MainEvent_ExitApp) {
            finish();
            System.exit(0);
            return;
        }
    }
}
