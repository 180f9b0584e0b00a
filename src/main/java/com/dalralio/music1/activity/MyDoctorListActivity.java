/*
 * Shows the signed-in member's doctors in a pull-to-refresh list, fetched over HTTP each time the
 * screen resumes or is pulled down. The activity registers on the default EventBus in onCreate and
 * unregisters in onDestroy, so an exit-app event can close it while it is alive. RequestMyDoctor
 * posts the member id and token, parses the JSON reply with Gson, and fills MyAdapter. It then
 * either hides the LoadTipView or shows an empty or failure message in it. The curPageLoading flag
 * is set before each post and cleared in onFinished, and it gates every request path.
 */
package com.dalralio.music1.activity;

import Bean.DoctorVo_Entity;
import Bean.DoctorVo_Entity_Result;
import Bean.MusicVo_Entity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.LoadTipView;
import com.dalralio.music1.widget.TopBarView;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyDoctorListActivity extends BaseActivity {

    private ImageView iv_top_left;
    private TopBarView top_bar;
    private MyAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Reset to 1 on resume and on pull-down and raised on pull-up; the request built in
     * RequestMyDoctor does not send it.
     */
    private int curPageIndex = 1;
    /**
     * True from the moment a request is posted until its onFinished callback runs; while it is
     * set, further RequestMyDoctor calls return at once.
     */
    private boolean curPageLoading = false;
    private LoadTipView loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.mydoctor_list_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        top_bar = (TopBarView) findViewById(R.id.top_view);
        top_bar.setTitle("我的医生");

        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        top_bar.getTv_right().setVisibility(View.VISIBLE);
        top_bar.getTv_right().setText("更多医生");
        top_bar.getTv_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDoctorListActivity.this, DoctorSearchActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        listView = (PullToRefreshListView) this.findViewById(R.id.pull_lv);
        // Only the pull-down gesture is enabled, so in this mode the list never calls
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new MyAdapter(this, R.layout.mydoctor_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetches from the start every time the activity comes to the foreground, including the
        // first show after onCreate and the return from the doctor search screen.
        this.curPageIndex = 1;
        RequestMyDoctor(true);
    }

    /**
     * Receives every Event posted on the bus, but only MainEvent_ExitApp acts: it finishes this
     * activity and then ends the whole process with System.exit(0).
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        if (null == event) {
            return;
        }
        if (event instanceof MainEvent_ExitApp) {
            finish();
            System.exit(0);
        }
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // A pull-down always restarts from the first page and replaces the current rows.
            curPageIndex = 1;
            RequestMyDoctor(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            curPageIndex++;
            RequestMyDoctor(false);
        }
    };

    /**
     * Rows are DoctorVo_Entity items inflated from resourceId; RequestMyDoctor's callbacks clear
     * and add items, and getView binds an avatar and three text fields per row.
     */
    public class MyAdapter extends ArrayAdapter<DoctorVo_Entity> {
        private int resourceId;
        LayoutInflater mLayoutInflater;
        Context mContext;

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void clearAllData() {
            this.clear();
        }

        public void deleteItem(MusicVo_Entity item) {
            if (item == null) {
                return;
            }
            //导致UI变化的所有方法都只能在主线程调用。
            for (int i = 0; i < this.getCount(); i++) {
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DoctorVo_Entity item = getItem(position);
            // A recycled row view is reused when the list supplies one; otherwise a new one is
            // inflated without attaching it, because ListView adds rows itself.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(resourceId, parent, false);
            }
            ImageView imageView_head = (ImageView) convertView.findViewById(R.id.imageview_head);

            // The avatar loads asynchronously as a circle, with the doctor_head drawable shown
            // while loading and on failure.
            display(imageView_head, item.getIcon(), true);
            TextView textview_des1 = (TextView) convertView.findViewById(R.id.textview_des1);
            TextView textview_des2 = (TextView) convertView.findViewById(R.id.textview_des2);
            TextView textview_des3 = (TextView) convertView.findViewById(R.id.textview_des3);
            textview_des1.setText(StringUtils.getStringValueEx(item.getNick()));
            textview_des2.setText(StringUtils.getStringValueEx(item.getHospital_name()));
            textview_des3.setText(StringUtils.getStringValueEx(item.getTitles()));

            return convertView;
        }

        private void display(ImageView imageView, String url, boolean setCircular) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCircular(setCircular)
                    .setCrop(true)
                    .setLoadingDrawableId(R.drawable.doctor_head)
                    .setFailureDrawableId(R.drawable.doctor_head)
                    .build();
            x.image().bind(imageView, url, imageOptions);

        }
    }

    private void RequestMyDoctor(boolean isRefreshDown) {
        // Without the application instance there are no credentials to send, so the call returns
        // without touching curPageLoading.
        if (MyApplication.getInstance() == null) {
            return;
        }
        // A pull made while a fetch is in flight is dropped here; its refresh indicator is still
        // closed when the in-flight request reaches onFinished.
        if (curPageLoading == true) { //防止重复请求
            return;
        }
        curPageLoading = true;

        // Credentials go as form body fields; the "" + concatenation turns each getter's result
        // into a string before it is added.
        RequestParams params = new RequestParams("https://music-service.example/api/vip/my_doctor");
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                DoctorVo_Entity_Result resultP = null;
                // A parse exception is swallowed and leaves resultP null, so malformed JSON takes
                // the same path as an empty body.
                try {
                    resultP = gson.fromJson(result, DoctorVo_Entity_Result.class);
                } catch (Exception ex) {
                }
                // These early returns skip the onRefreshComplete further down, but onFinished
                // still stops the indicator and clears curPageLoading.
                if (resultP == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }

                // A 403 status hands this activity to the application's beforeExitCurApp and
                // leaves the list unchanged.
                if (resultP.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(MyDoctorListActivity.this);
                    return;
                }

                if (resultP.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + resultP.getMessage());
                    return;
                }
                if (resultP.getResult() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }

                // Only a refresh replaces the rows; otherwise the result is appended to what is
                // already shown.
                if (isRefreshDown) {
                    adapter.clearAllData();
                }
                // The result is one DoctorVo_Entity, so a refresh leaves exactly one row in the
                // list.
                adapter.add(resultP.getResult()); //数据追加

                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                // The count is checked after the add, which decides between the no-detail tip and
                // hiding the tip view.
                if (adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error during a refresh empties the list and shows the load-failure
                // tip; otherwise the existing rows stay.
                if (isRefreshDown) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, which makes this the one
                // place the in-flight flag is reset.
                curPageLoading = false;
                listView.onRefreshComplete();
            }
        });
    }
}
