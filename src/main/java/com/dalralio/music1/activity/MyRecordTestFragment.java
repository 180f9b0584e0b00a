/*
 * Shows a paged, pull-to-refresh list of one member's test log records fetched from a web service,
 * and opens a result screen when a record is tapped. onCreateView builds the list and starts
 * loading page 1; pulling down reloads page 1 and pulling up asks for the next page.
 * RequestTestLogList posts the login credentials and page number, parses the JSON reply with Gson
 * and fills MyAdapter. curPageIndex and curPageLoading are shared by the refresh listener and the
 * request callback, so only one request runs at a time and the page number is rolled back when an
 * upward load brings nothing. The hosting activity must be a MyRecordActivity, because the request
 * casts getActivity() to it.
 */
package com.dalralio.music1.activity;

import Bean.MusicVo_Entity;
import Bean.TestLogVo_Entity;
import Bean.TestLogVo_Entity_Result;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.LoadTipView;
import com.tamsiree.rxkit.RxTimeTool;
import com.tamsiree.rxkit.view.RxToast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 测试结果 Fragment
 */
public class MyRecordTestFragment extends Fragment {

    /**
     * 创建 新的 fragment对象
     */
    public static MyRecordTestFragment newInstance() {
        // An empty Bundle is attached so getArguments() in onCreate returns a bundle rather than
        // null.
        MyRecordTestFragment fragment = new MyRecordTestFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();//参数   通过 getArguments() 获得 带过来的参数
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.myrecordtest_fragment, null);
        findview(mainView);
        // findview has just created a new, empty adapter, so this branch runs on each view
        // creation and shows the loading tip until the first reply arrives.
        if (adapter.getCount() == 0) {
            //第一次加载
            loadView.showLoading();
            RequestTestLogList(true);
        }
        return mainView;
    }

    //----------------------------------listview 相关-----------

    private int curPageIndex = 1;
    private PullToRefreshListView listView;
    private MyAdapter adapter;
    private LoadTipView loadView;

    private void findview(View view) {

        listView = view.findViewById(R.id.pull_lv);
        // BOTH enables both pull directions, which the listener maps to reloading page 1 and to
        // loading the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyAdapter(getContext(), R.layout.myrecordtest_fragment_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);
        loadView = (LoadTipView) view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);//不可点击空白刷新
        loadView.setEmptyCanPullRefresh(true);//设置无数据时可下拉刷新
        loadView.setRelevanceView(listView);

    }

    //listview单个点击事件
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The first data row arrives as position 1 and maps to adapter item 0.
            TestLogVo_Entity tempEntity = adapter.getItem(position - 1);//ListView是可以添加头和脚的，所以传过来的position不准，需要减去1
            if (tempEntity == null) {
                return;
            }
            // The record is parsed before the entity is handed to the result screen.
            tempEntity.parseRecord();//解析测试记录
            ActivityJumpManager.toTestResultsActivity(getActivity(), ActivityJumpManager.requestCode_to_testResults, tempEntity, false);
        }
    };

    //listview刷新
    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // A pull-down always restarts at page 1, and the adapter is cleared only once a valid
            // reply arrives.
            curPageIndex = 1;
            RequestTestLogList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The page number is advanced before the request. It is rolled back if the request is
            // refused while busy, or if it ends without adding rows. For example, with page 2
            // shown, a pull-up asks for page 3, and a failed reply resets the page to 2.
            curPageIndex++;
            RequestTestLogList(false);
        }
    };

    //是否正在加载页面
    private boolean curPageLoading = false;

    //请求数据
    private void RequestTestLogList(final boolean isRefreshDown) {

        // Each guard returns before curPageLoading is set, so an early exit never leaves the
        // loading flag on.
        MyRecordActivity myrecordActivity = (MyRecordActivity) getActivity();
        if (myrecordActivity == null) {
            return;
        }
        if (myrecordActivity.getVipVo_entity() == null) {
            return;
        }
        if (MyApplication.getInstance() == null) {
            return;
        }
        if (MyApplication.getInstance().getVipVo_entity() == null) {
            return;
        }

        // Only one request may run at once. A pull-up that arrives while busy undoes its page
        // increment, and a pull-down is simply dropped.
        if (curPageLoading) {
            if (!isRefreshDown) {
                curPageIndex--;//上拉的页未加载, 页码退回
            }
            return;//正在加载一个页面,立刻返回
        }

        // This is set before posting and cleared only in onFinished.
        curPageLoading = true;

        String url = "https://music-service.example/api/testLog/list";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipVo_entity().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getVipVo_entity().getToken());
        // The ids are compared as strings. theVipId is sent only when the member being viewed
        // differs from the logged-in member.
        if (StringUtils.getStringValueEx(myrecordActivity.getVipVo_entity().getVipId()).compareTo("" + MyApplication.getInstance().getVipVo_entity().getVipId()) != 0) {
            //当前选中的用户要看的vipid和登录用户的vipid不一致
            params.addBodyParameter("theVipId", "" + myrecordActivity.getVipVo_entity().getVipId());
        }

        // The type is fixed at 1, and each page holds up to 20 records.
        params.addBodyParameter("type", "" + 1);//测试日志
        params.addBodyParameter("pageSize", "" + 20);

        params.addBodyParameter("page", "" + curPageIndex);

        x.http().post(params, new Callback.CommonCallback<String>() {
            // Each request gets its own callback object, so this flag tracks only the page this
            // request asked for.
            private boolean pageLoaded = false;//本页是否已加载

            @Override
            public void onSuccess(String s) {
                // The reply can arrive after the fragment is detached. In that case getString and
                // getActivity would fail, so the reply is ignored.
                if (!isAdded()) {
                    return;
                }

                // Date fields in the reply are read with this pattern. A parse failure leaves
                // result null, which is reported as a load failure below.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                TestLogVo_Entity_Result result = null;
                try {
                    result = gson.fromJson(s, TestLogVo_Entity_Result.class);

                } catch (Exception ex) {
                }

                if (result == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }

                // A 403 status hands control to the application's beforeExitCurApp with the
                // current activity and stops here.
                if (result.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                    return;
                }

                if (result.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + result.getMessage());
                    return;
                }

                if (result.getResult() == null) {
                    loadView.showEmpty("加载失败! " + result.getMessage());
                    return;
                }
                // A missing item array shows the empty tip. An empty array continues, so an empty
                // pull-down still clears the old rows.
                if (result.getResult().getItems() == null) {

                    loadView.showEmpty("暂无信息!");
                    return;
                }


                // Old rows are cleared only after the reply has passed every check, so a failed
                // reply keeps what is already shown.
                if (isRefreshDown) {
                    //下拉刷新页
                    adapter.clearAllData();
                }
                if (result.getResult().getItems().length > 0) {
                    for (int i = 0; i < result.getResult().getItems().length; i++) {
                        adapter.add(result.getResult().getItems()[i]);
                    }
                    // This is set only when at least one row was added; onFinished uses it to
                    // decide whether to roll back the page number.
                    pageLoaded = true;
                } else {

                    // An empty page on pull-up shows a no-more-data toast. On pull-down, an empty
                    // result falls through to the empty tip below.
                    if (!isRefreshDown) {

                        RxToast.success(getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                    }

                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                // The tip depends on the total row count, not on this page alone, so an empty
                // pull-up with earlier rows still shows the list.
                if (adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed pull-down clears the list and shows the failure tip. A failed pull-up
                // keeps the rows already loaded.
                if (isRefreshDown) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                }
                listView.onRefreshComplete();

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished is the last callback for the request, so the busy flag is cleared and
                // the refresh indicator stopped whatever the outcome.
                curPageLoading = false;
                listView.onRefreshComplete();
                // For example, a pull-up that asked for page 4 and added nothing sets curPageIndex
                // back to 3, so the next pull-up asks for page 4 again.
                if (!isRefreshDown && !pageLoaded) {
                    curPageIndex--;//上拉的页未加载, 页码退回
                }

            }
        });


    }

    /****
     * listview item  适配器
     */
    public class MyAdapter extends ArrayAdapter<TestLogVo_Entity> {

        /**
         * This is the row layout passed from findview and inflated for each new row in getView.
         */
        private int resourceId;
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void clearAllData() {
            clear();
        }

        public void deleteItem(MusicVo_Entity item) {
            if (item == null) {
                return;
            }


            for (int i = 0; i < getCount(); i++) {

            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TestLogVo_Entity testLogVo = getItem(position); // 获取当前项的实例
            // Recycled rows are reused. New ones are inflated against the parent without
            // attaching, so the ListView adds them itself.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(resourceId, parent, false);


            }
            TextView textview_tingliceshi_date = (TextView) convertView.findViewById(R.id.textview_tingliceshi_date);
            TextView textview_tingliceshi_r1 = (TextView) convertView.findViewById(R.id.textview_tingliceshi_r1);
            TextView textview_tingliceshi_r2 = (TextView) convertView.findViewById(R.id.textview_tingliceshi_r2);
            TextView textview_ermingceshi_r1 = (TextView) convertView.findViewById(R.id.textview_ermingceshi_r1);
            TextView textview_ermingceshi_r2 = (TextView) convertView.findViewById(R.id.textview_ermingceshi_r2);



            {
                // The create time is formatted in the same pattern Gson uses when reading the
                // reply. The "" + prefix turns each value into text, so a null description shows
                // as the word null.
                textview_tingliceshi_date.setText("" + RxTimeTool.simpleDateFormat("yyyy-MM-dd HH:mm:ss", testLogVo.getCreate_time()));
                textview_tingliceshi_r1.setText("" + testLogVo.getLeft_ear_avg_des());
                textview_tingliceshi_r2.setText("" + testLogVo.getRight_ear_avg_des());
                textview_ermingceshi_r1.setText("" + testLogVo.getLeft_volume_frequenncy_des());
                textview_ermingceshi_r2.setText("" + testLogVo.getRight_volume_frequenncy_des());
            }

            return convertView;
        }
    }
}
