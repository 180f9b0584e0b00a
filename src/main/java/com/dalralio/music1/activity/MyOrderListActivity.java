/*
 * Shows the member's orders as a paged pull-to-refresh list of 20 per page, loaded when the screen
 * is created and again when either end is pulled. A pull-down resets curPageIndex to 1 and
 * replaces the rows. A pull-up increments the index and appends the next page, and a dropped
 * request, an empty page or a network error steps it back so the next pull asks for the same page
 * again. curPageLoading keeps list requests from overlapping and is cleared in onFinished.
 * RequestBillStatus posts one bill id to a separate endpoint and reports the outcome in a toast
 * while a progress indicator is shown.
 */
package com.dalralio.music1.activity;

import Bean.BillVo_Entity;
import Bean.BillVo_Entity_Result;
import Bean.BillVo_Entity_ResultP;
import Bean.MusicVo_Entity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import eventbus.Event;
import eventbus.MainEvent_ExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyOrderListActivity extends BaseActivity {

    private ImageView iv_top_left;
    private TopBarView top_bar;
    private MyAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * 1-based page number sent as the page body field; it is raised before a pull-up request and
     * lowered again when that request adds nothing.
     */
    private int curPageIndex = 1;
    /**
     * Set when a list request is posted and cleared in its onFinished; RequestBillList drops any
     * call made while it is true.
     */
    private boolean curPageLoading = false;
    private LoadTipView loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.myorder_list_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        top_bar = (TopBarView) findViewById(R.id.top_view);
        top_bar.setTitle("我的订单");

        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) this.findViewById(R.id.pull_lv);
        // Both gestures are enabled, so pull-down reloads and pull-up loads more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyAdapter(this, R.layout.myorder_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);
        // The adapter has just been created, so this first load always runs, showing the loading
        // tip while page 1 is fetched.
        if (adapter.getCount() == 0) {
            loadView.showLoading();
            RequestBillList(true);
        }

    }


    /**
     * Only MainEvent_ExitApp is acted on: it finishes the activity and then terminates the process
     * with System.exit(0).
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
            // Restarts paging at page 1, and the success path clears the old rows.
            curPageIndex = 1;
            RequestBillList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The index is raised before the request is built so that it is sent as the page
            // field; failure paths lower it again.
            curPageIndex++;
            RequestBillList(false);
        }
    };

    /**
     * Array-backed adapter of BillVo_Entity rows inflated from resourceId and filled only by
     * RequestBillList's callbacks.
     */
    public class MyAdapter extends ArrayAdapter<BillVo_Entity> {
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
            final BillVo_Entity item = getItem(position);
            // A recycled row view is reused when one is given, so every text set below must
            // overwrite whatever the previous order left there.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(resourceId, parent, false);
            }
            TextView textview_name = (TextView) convertView.findViewById(R.id.textview_name);
            TextView textview_bianhao = (TextView) convertView.findViewById(R.id.textview_bianhao);
            TextView textview_date = (TextView) convertView.findViewById(R.id.textview_date);
            TextView textview_jiage = (TextView) convertView.findViewById(R.id.textview_jiage);
            TextView textview_zhifufangshi = (TextView) convertView.findViewById(R.id.textview_zhifufangshi);
            TextView textview_dingdanzhuangtai = (TextView) convertView.findViewById(R.id.textview_dingdanzhuangtai);
            TextView textview_wuliu = (TextView) convertView.findViewById(R.id.textview_wuliu);
            TextView textview_shouhuo = (TextView) convertView.findViewById(R.id.textview_shouhuo);

            textview_name.setText(StringUtils.getStringValueEx(item.getGoods_name()));
            textview_bianhao.setText("订单编号:" + StringUtils.getStringValueEx(item.getBillId()));
            // The creation time is formatted with a full date-and-time pattern through
            // DateTimeUtil.
            textview_date.setText("创建时间:" + DateTimeUtil.GetDateStr(item.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
            textview_jiage.setText("价格￥:" + item.getAmount() + "元");
            textview_zhifufangshi.setText("支付方式:" + StringUtils.getStringValueEx(item.getPay_type_name()));
            textview_dingdanzhuangtai.setText("订单状态:" + StringUtils.getStringValueEx(item.getStatusDes()));

            return convertView;
        }


    }

    private void RequestBillList(boolean isRefreshDown) {
        if (MyApplication.getInstance() == null) {
            return;
        }
        // Example: while page 2 is loading, a pull-up moves the index to 3 and is dropped here, so
        // it goes back to 2 and a later pull-up asks for page 3 again.
        if (curPageLoading == true) { //防止重复请求
            if (isRefreshDown == false) {
                curPageIndex--; //上拉被丢弃，页码退回
            }
            return;
        }
        curPageLoading = true;

        RequestParams params = new RequestParams("https://music-service.example/api/bill/list");
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        // Page size is fixed at 20 and the page field carries the current index.
        params.addBodyParameter("pageSize", "" + 20);
        params.addBodyParameter("page", "" + curPageIndex);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                BillVo_Entity_ResultP resultP = null;
                try {
                    // A parse exception is swallowed, so bad JSON falls into the null check below.
                    resultP = gson.fromJson(result, BillVo_Entity_ResultP.class);
                } catch (Exception ex) {
                }
                if (resultP == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }

                if (resultP.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(MyOrderListActivity.this);
                    return;
                }

                if (resultP.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + resultP.getMessage());
                    return;
                }
                if (resultP.getResult() == null) {
                    loadView.showEmpty("加载失败! " + resultP.getMessage());
                    return;
                }
                // A null items array shows the no-info tip and keeps the old rows, while an empty
                // array continues and, on a refresh, clears them.
                if (resultP.getResult().getItems() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }
                if (isRefreshDown) {
                    adapter.clearAllData();
                }

                // Example: a pull-up to page 4 that returns no items steps the index back to 3 and
                // shows a no-more-data toast; an empty first page leaves the cleared list empty,
                // and the check below then shows the no-detail tip.
                if (resultP.getResult().getItems().length > 0) {
                    for (int i = 0; i < resultP.getResult().getItems().length; i++) {

                        adapter.add(resultP.getResult().getItems()[i]); //数据追加
                    }
                } else { //没有更多数据
                    if (isRefreshDown == false) {
                        curPageIndex--; //页码退回
                        RxToast.success(MyOrderListActivity.this, getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                    }
                }
                // Notifies the list and stops the refresh indicator before choosing between the
                // empty tip and hiding the tip view.
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                if (adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh empties the list and shows the load-failure tip, while a failed
                // pull-up keeps the rows and only moves the index back.
                if (isRefreshDown) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                } else {
                    curPageIndex--; //加载更多失败，页码退回
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the flag is always
                // reset and the indicator always stops.
                curPageLoading = false;
                listView.onRefreshComplete();
            }
        });


    }

    /**
     * Posts the member credentials and one bill id to the status endpoint; showProgress before the
     * post pairs with hideProgress in onFinished, which runs on every outcome.
     */
    private void RequestBillStatus(String billId) {
        if (MyApplication.getInstance() == null) {
            return;
        }

        RequestParams params = new RequestParams("https://music-service.example/api/bill/status");
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("billId", billId);

        showProgress();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // This reply is parsed with a date-only pattern, unlike the list reply.
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd")
                        .create();
                BillVo_Entity_Result resultP = null;
                try {
                    resultP = gson.fromJson(result, BillVo_Entity_Result.class);
                } catch (Exception ex) {

                }

                // Unparseable JSON and any non-200 status both lead to the same failure toast.
                if (resultP == null || resultP.getStatusCode() != 200) {
                    RxToast.error(MyOrderListActivity.this, "收货失败!", Toast.LENGTH_SHORT, true).show();
                    return;
                }

                RxToast.success(MyOrderListActivity.this, "收货成功!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Every error, whether an HttpException or not, ends with the same failure toast.
                RxToast.error(MyOrderListActivity.this, "收货失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request is reported to the user as a failure as well.
                RxToast.error(MyOrderListActivity.this, "收货失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

}
