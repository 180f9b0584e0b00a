/*
 * Membership recharge screen. onCreate registers with EventBus, builds the list and load tip
 * views, shows loading and posts one request for the package list. The reply is parsed with Gson.
 * A 403 ends the session; an unparseable or failed reply shows an empty-state message; otherwise
 * the packages replace the adapter contents. Tapping a package opens SelectPayActivity with that
 * package as MACRO.NORMAL_OBJ. The EventBus subscription lets an exit-app event close this screen
 * and the process, and onDestroy removes it.
 */
package com.dalralio.music1.activity;

import Bean.GoodsListVo_Entity_Result;
import Bean.GoodsVo_Entity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.LoadTipView;
import com.dalralio.music1.widget.TopBarView;

import constants.MACRO;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 会员充值：会员套餐列表，选中套餐后去支付
 */
public class RechargeActivity extends BaseActivity {

    private TopBarView top_view;
    private ListView listView;
    private MyAdapter adapter;
    private LoadTipView loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the screen. onDestroy unregisters it so the bus keeps
        // no reference to a destroyed activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.recharge_activity);
        initView();
        // initView must come first, because loadView is assigned there.
        loadView.showLoading();
        RequestGoodsList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle("会员充值");
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new MyAdapter(this, R.layout.recharge_activity_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClick);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setEmptyCanPullRefresh(false);
        loadView.setCanLoadAgain(false);
        loadView.setRelevanceView(listView);
    }

    //会员套餐列表
    private void RequestGoodsList() {
        // Returns silently when there is no application instance, which leaves the loading state
        // on screen.
        if (MyApplication.getInstance() == null) return;
        RequestParams params = new RequestParams("http://shop.example/api/goods/list");
        // Prefixing "" sends the text "null" for a missing id or token instead of failing.
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                GoodsListVo_Entity_Result my = null;
                try {
                    my = gson.fromJson(result, GoodsListVo_Entity_Result.class);
                } catch (Exception ex) {
                }
                // Unparseable JSON lands here, because the exception is swallowed and my stays
                // null.
                if (my == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }
                // A 403 hands off to beforeExitCurApp and skips any load view update.
                if (my.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(RechargeActivity.this);
                    return;
                }
                // A non-200 status, a missing result or missing items all count as failure. The
                // server message is appended, e.g. "加载失败! " followed by that text.
                if (my.getStatusCode() != 200 || my.getResult() == null || my.getResult().getItems() == null) {
                    loadView.showEmpty("加载失败! " + my.getMessage());
                    return;
                }
                // Cleared first so a reply replaces earlier rows instead of appending to them.
                adapter.clear();
                for (int i = 0; i < my.getResult().getItems().length; i++) {
                    adapter.add(my.getResult().getItems()[i]);
                }
                adapter.notifyDataSetChanged();
                // A successful but empty array shows the no-data text instead of a blank list.
                if (adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors use the load-fail view, which is separate from the empty state
                // used for bad replies.
                loadView.showLoadFail();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * With no threadMode set, EventBus delivers on the posting thread. Only MainEvent_ExitApp is
     * acted on; other events are ignored.
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        if (event == null) {
            return;
        }
        if (event instanceof MainEvent_ExitApp) {
            finish();
            // After finishing this screen, System.exit ends the whole process, not just this
            // activity.
            System.exit(0);
        }
    }

    /**
     * ArrayAdapter of packages that inflates the given row layout. It reuses convertView but looks
     * up the three text views on every call.
     */
    public class MyAdapter extends ArrayAdapter<GoodsVo_Entity> {
        private int resourceId;
        LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsVo_Entity item = getItem(position);
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(resourceId, parent, false);
            }
            TextView textview_name = (TextView) convertView.findViewById(R.id.textview_name);
            TextView textview_price = (TextView) convertView.findViewById(R.id.textview_price);
            TextView textview_des = (TextView) convertView.findViewById(R.id.textview_des);
            textview_name.setText(StringUtils.getStringValueEx(item.getName()));
            // Price is appended as a double, so 30 displays as ￥30.0元.
            textview_price.setText("￥" + item.getPrice() + "元");
            textview_des.setText(StringUtils.getStringValueEx(item.getDescription()));
            return convertView;
        }
    }

    //选中套餐，去支付
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            GoodsVo_Entity item = adapter.getItem(position);
            // A null entry is skipped instead of being passed on.
            if (item == null) {
                return;
            }
            Intent intent = new Intent(RechargeActivity.this, SelectPayActivity.class);
            intent.putExtra(MACRO.NORMAL_OBJ, item);
            startActivity(intent);
            // Applied right after startActivity, which is when overridePendingTransition takes
            // effect.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    };
}
