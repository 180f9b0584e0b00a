/*
 * Lets the user pick a payment method for the goods passed in the launching intent, create a bill
 * for it, and pay in an external browser. onCreate reads the goods, builds the views and loads pay
 * types from the server into the inner adapter. Tapping a row marks it selected and stores its
 * payTypeId in the activity field, which the confirm button's bill request requires. After a bill
 * is created, its pay URL is opened with a VIEW intent and a Handler polls the bill every five
 * seconds until its status reaches 2 or more. A 403 status from any request hands control to the
 * application's exit routine, and a MainEvent_ExitApp event ends the process.
 */
package com.dalralio.music1.activity;

import Bean.BillVo_Entity_Result;
import Bean.GoodsVo_Entity;
import Bean.PayTypeVo_Entity;
import Bean.PayTypeVo_Entity_Result;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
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
import org.xutils.x;

public class SelectPayActivity extends BaseActivity {

    private ListView listView;
    private MyAdapter adapter;
    private com.dalralio.music1.widget.LoadTipView loadView;

    /**
     * Read from the launching intent; when it is null, initView returns before setting the header
     * text and the click listeners, so no bill can be created from this screen.
     */
    private GoodsVo_Entity goodsVo_entity;

    private TextView textview_des0;
    private TextView textview_des2;
    private TextView textview_des3;
    private TextView textview_finish;
    private LinearLayout linearLayout_goumaixieyi;

    /**
     * Handler and runnable are created and cleared together by the timer methods; both are null
     * whenever no polling is scheduled.
     */
    private Handler handlerPayResultTimer = null;
    private Runnable runnablePayResultTimer = null;
    /**
     * Stays empty until a bill is created; RequestBillInfo does nothing while it is blank.
     */
    private String BillId = "";
    private TopBarView top_view;

    /**
     * Null until a row is tapped; MyAdapter.selectItem writes it, and RequestBillCreate refuses to
     * run while it is blank.
     */
    private String payTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without that, the bus would keep delivering to
        // a finished activity.
        EventBus.getDefault().register(this);
        // Read before initView because initView builds the header text from it.
        goodsVo_entity = (GoodsVo_Entity) getIntent().getSerializableExtra(MACRO.NORMAL_OBJ);
        setContentView(R.layout.selectpay_activity);
        initView();
        loadView.showLoading();
        // true makes the response replace any rows and show a load failure on network error; the
        // loading tip stays until the callback hides it or shows a message.
        RequestGoodsList(true);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle("支付订单");
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new MyAdapter(this, R.layout.selectpay_activity_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClick);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        // The tip view is put into a non-retry mode, so an empty or failed load can only be left
        // by closing the screen.
        loadView.setEmptyCanPullRefresh(false);
        loadView.setCanLoadAgain(false);
        loadView.setRelevanceView(listView);

        textview_des0 = (TextView) findViewById(R.id.textview_des0);

        textview_des2 = (TextView) findViewById(R.id.textview_des2);
        textview_des3 = (TextView) findViewById(R.id.textview_des3);
        textview_finish = (TextView) findViewById(R.id.textview_finish);
        linearLayout_goumaixieyi = (LinearLayout) findViewById(R.id.linearLayout_goumaixieyi);

        // With no goods the list of pay types still loads, but nothing here can start a purchase.
        if (goodsVo_entity == null) {
            return;
        }

        // Builds two lines, for example "订单详情:<name>" then "订单金额:<price>", joined by CRLF.
        String des0 = "";
        des0 += "订单详情:" + goodsVo_entity.getName() + "\r\n";
        des0 += "订单金额:";
        des0 += goodsVo_entity.getPrice();
        textview_des0.setText(des0);

        textview_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestBillCreate();
            }
        });

        linearLayout_goumaixieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumpManager.toMyWebActivity(SelectPayActivity.this, "http://shop.example/h5/article/read?articleId=useage", "购买协议", 0);
            }
        });
    }

    /**
     * Posts the session's vipId and token, built with "" + so a null value is sent as the text
     * "null". The response is parsed with Gson and each returned pay type is added to the adapter.
     */
    private void RequestGoodsList(final boolean isRefreshDown) {
        if (MyApplication.getInstance() == null) return;
        String string_Url = "http://shop.example/api/goods/payType_list";
        RequestParams params = new RequestParams(string_Url);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        PayTypeVo_Entity_Result my = null;
                        // A parse failure is swallowed and leaves my null, which is then shown as
                        // a load failure.
                        try {
                            my = gson.fromJson(result, PayTypeVo_Entity_Result.class);
                        } catch (Exception ex) {
                        }
                        if (my == null) {
                            loadView.showEmpty("加载失败!");
                            return;
                        }
                        // A 403 is treated as an invalid session and handed to the application
                        // before anything else is checked.
                        if (my.getStatusCode() == 403) {
                            MyApplication.getInstance().beforeExitCurApp(SelectPayActivity.this);
                            return;
                        }
                        // Any status other than 200 shows the server's message in the tip view and
                        // stops.
                        if (my.getStatusCode() == 200) {

                        } else {
                            //后台数据异常
                            loadView.showEmpty("加载失败! " + my.getMessage());
                            return;
                        }
                        if (my.getResult() == null) {
                            loadView.showEmpty("加载失败! " + my.getMessage());
                            return;
                        }

                        if (my.getResult() == null) {
                            loadView.showEmpty("暂无信息!");
                            return;
                        }
                        // On a refresh, old rows are dropped first so repeated loads do not
                        // duplicate pay types.
                        if (isRefreshDown) {
                            adapter.clearAllData();
                        }
                        // For example, three returned pay types become three rows; an empty array
                        // on a non-refresh load only shows a "no more data" toast.
                        if (my.getResult().length > 0) {
                            for (int i = 0; i < my.getResult().length; i++) {
                                adapter.add(my.getResult()[i]);
                            }
                        } else {
                            if (!isRefreshDown) {
                                RxToast.success(SelectPayActivity.this, getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The tip view is hidden only when the adapter ends up with at least one
                        // row.
                        if (adapter.getCount() == 0) {
                            loadView.showEmpty(getString(R.string.no_detail));
                        } else {
                            loadView.hide();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean arg1) {
                        // Errors on a non-refresh load change nothing visible.
                        if (isRefreshDown) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            loadView.showLoadFail();
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {

                    }

                    @Override
                    public void onFinished() {

                    }

                });
    }

    /**
     * Creates a bill for the current goods and chosen pay type. On success it opens the returned
     * pay URL and starts polling that bill's status; each failure path shows the same retry toast.
     */
    private void RequestBillCreate() {
        if (MyApplication.getInstance() == null) return;
        if (StringUtils.isBlank(payTypeId)) {
            RxToast.error(SelectPayActivity.this, "请选择支付方式!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        String string_Url = "http://shop.example/api/bill/create";
        RequestParams params = new RequestParams(string_Url);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        // Only reachable through the confirm button, which initView wires up only when the goods
        // are non-null.
        params.addBodyParameter("goodsId", goodsVo_entity.getGoodsId());
        params.addBodyParameter("payTypeId", payTypeId);
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        BillVo_Entity_Result my = null;
                        try {
                            my = gson.fromJson(result, BillVo_Entity_Result.class);
                        } catch (Exception ex) {
                        }
                        if (my == null) {
                            RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        if (my.getStatusCode() == 403) {
                            MyApplication.getInstance().beforeExitCurApp(SelectPayActivity.this);
                            return;
                        }
                        if (my.getStatusCode() == 200) {

                        } else {
                            //后台数据异常
                            RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", Toast.LENGTH_SHORT, true).show();
                            return;
                        }

                        if (my.getResult() == null) {
                            RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", Toast.LENGTH_SHORT, true).show();
                            return;
                        }

                        // A bill without a pay URL is treated as a failure, because there is
                        // nothing to open.
                        if (StringUtils.isBlank(my.getResult().getPay_url())) {
                            RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", Toast.LENGTH_SHORT, true).show();
                            return;
                        }

                        // The page opens in whatever app handles VIEW for that URL; this activity
                        // stays underneath and keeps polling.
                        Intent action = new Intent();
                        action.setAction("android.intent.action.VIEW");
                        action.setData(Uri.parse(my.getResult().getPay_url()));
                        startActivity(action); //调起外部浏览器

                        // The bill id is stored before the timer starts, so the first poll already
                        // has it.
                        BillId = my.getResult().getBillId();
                        startPayResultTimer();
                    }

                    @Override
                    public void onError(Throwable ex, boolean arg1) {
                        RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", Toast.LENGTH_SHORT, true).show();
                    }

                    @Override
                    public void onCancelled(CancelledException arg0) {

                    }

                    @Override
                    public void onFinished() {

                    }

                });
    }

    /**
     * Stops any previous chain first, so at most one polling runnable exists. The first poll runs
     * after 100 ms, and each run reposts itself every 5 s, giving polls at about 0.1 s, 5.1 s,
     * 10.1 s and so on.
     */
    private void startPayResultTimer() {
        stopPayResultTimer();
        handlerPayResultTimer = new Handler();
        runnablePayResultTimer = new Runnable() {
            @Override
            public void run() {
                // Reposting before sending the request keeps the chain going even when a request
                // fails or never returns.
                handlerPayResultTimer.postDelayed(this, 1000 * 5);//每过5秒调用一次
                RequestBillInfo();
            }
        };
        handlerPayResultTimer.postDelayed(runnablePayResultTimer, 100);
    }

    /**
     * Can be called when nothing is scheduled; pending runs are removed before both references are
     * dropped.
     */
    private void stopPayResultTimer() {
        if (handlerPayResultTimer != null && runnablePayResultTimer != null) {
            handlerPayResultTimer.removeCallbacks(runnablePayResultTimer);
        }
        handlerPayResultTimer = null;
        runnablePayResultTimer = null;
    }

    /**
     * Sends one status query for BillId. Parse, status and network failures are silent, so polling
     * simply tries again on the next tick.
     */
    private void RequestBillInfo() {
        if (MyApplication.getInstance() == null) return;

        if (StringUtils.isBlank(BillId)) return;
        String string_Url = "http://shop.example/api/bill/info";
        RequestParams params = new RequestParams(string_Url);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("billId", BillId);
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        BillVo_Entity_Result my = null;
                        try {
                            my = gson.fromJson(result, BillVo_Entity_Result.class);
                        } catch (Exception ex) {
                        }
                        if (my == null) {
                            return;
                        }
                        if (my.getStatusCode() == 403) {
                            MyApplication.getInstance().beforeExitCurApp(SelectPayActivity.this);
                            return;
                        }
                        if (my.getStatusCode() == 200) {

                        } else {
                            //后台数据异常
                            return;
                        }

                        if (my.getResult() == null) {
                            return;
                        }

                        // A status below 2 counts as not yet paid; for example 0 or 1 keeps
                        // polling, while 2 or higher is handled as success.
                        if (my.getResult().getStatus() < 2) {
                            return;
                        }

                        // Polling is stopped before finishing so no further runs are posted from
                        // this activity.
                        stopPayResultTimer();
                        RxToast.success(SelectPayActivity.this, "支付成功!", Toast.LENGTH_SHORT, true).show();
                        RequestGoodsList(true);
                        finish();
                    }

                    @Override
                    public void onError(Throwable ex, boolean arg1) {
                        System.out.println("支付失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        System.out.println("支付取消!");
                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    /**
     * Events other than MainEvent_ExitApp are ignored; the exit event finishes the screen and then
     * terminates the whole process with status 0.
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        if (event == null) {
            return;
        }

        if (event instanceof MainEvent_ExitApp) {
            finish();
            System.exit(0);
        }
    }

    /**
     * An inner, non-static class, so selectItem can write the activity's payTypeId. The selection
     * state itself is kept on each PayTypeVo_Entity rather than in the adapter.
     */
    public class MyAdapter extends ArrayAdapter<PayTypeVo_Entity> {
        private int resourceId;
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void clearAllData() {
            this.clear();
        }

        /**
         * Single selection: tapping index 1 of three rows sets row 1 selected, rows 0 and 2
         * unselected, and takes payTypeId from row 1. An index outside the rows clears every flag
         * but leaves payTypeId unchanged.
         */
        public void selectItem(int selectIndex) {
            for (int i = 0; i < this.getCount(); i++) {
                if (i == selectIndex) {
                    this.getItem(i).setSelected(true);
                    payTypeId = this.getItem(i).getPayTypeId();
                } else {
                    this.getItem(i).setSelected(false);
                }
            }
        }

        /**
         * Reuses convertView when given and looks the child views up again each time, so every
         * bound field is reset for the recycled row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayTypeVo_Entity item = getItem(position);

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(resourceId, parent, false);
            }

            ImageView imageView_head = (ImageView) convertView.findViewById(R.id.imageView_head);
            TextView textview_des = (TextView) convertView.findViewById(R.id.textview_des);
            ImageView imageview_selected = (ImageView) convertView.findViewById(R.id.imageview_selected);

            textview_des.setText(StringUtils.getStringValueEx(item.getName()));
            // Pay type id "1" gets one icon; every other id gets the other.
            if ("1".compareTo(item.getPayTypeId()) == 0) {
                imageView_head.setImageResource(R.drawable.alipay);
            } else {
                imageView_head.setImageResource(R.drawable.share_wechat);
            }

            // The row's selected flag decides which check image is shown, so a redraw after
            // selectItem is enough to move the mark.
            if (item.isSelected()) {
                imageview_selected.setImageResource(R.drawable.login_memory);
            } else {
                imageview_selected.setImageResource(R.drawable.login_memory_n);
            }
            return convertView;
        }
    }

    /**
     * Selection then notifyDataSetChanged, so the check images redraw to match the new flags.
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long arg3) {
            adapter.selectItem(position);
            adapter.notifyDataSetChanged();
        }
    };
}
