/*
 * Shows a paged, keyword-filtered list of doctors fetched from the server and lets the user bind
 * to one of them. Typing, tapping the all/search label and pulling down each reset curPageIndex to
 * 1 and call RequestDoctorList with isRefreshDown true, which replaces the adapter's rows. Pulling
 * up first raises curPageIndex and then requests the next page to append. curPageLoading lets only
 * one list request run at a time, and onFinished searches again if the text changed meanwhile.
 * Tapping a row's select label posts a bind request and closes the screen on success, while an
 * EventBus exit event ends the whole process.
 */
package com.dalralio.music1.activity;

import Bean.Base_Entity;
import Bean.DoctorVo_Entity;
import Bean.DoctorVo_Entity_ResultP;
import Bean.MusicVo_Entity;

import android.content.Context;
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
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.LoadTipView;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DoctorSearchActivity  extends BaseActivity {

    private TopBarView top_bar;
    private ImageView iv_top_left;

    private EditText edittext_search;
    private TextView textview_all;
    private PullToRefreshListView listView;
    private LoadTipView loadView;
    private MyAdapter adapter;

    /**
     * One-based page number sent to the server. Pull-up raises it before the request, and each
     * path where an append is dropped, empty or fails lowers it again, so the next pull-up asks
     * for the same page.
     */
    private int curPageIndex = 1;
    /**
     * Set just before a list request is posted and cleared in onFinished; while it is set, further
     * list requests are dropped.
     */
    private boolean curPageLoading = false;  //当前页是否请求中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().register(this);

        setContentView(R.layout.doctor_search_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView(){
        edittext_search = (EditText) findViewById(R.id.edittext_search);
        edittext_search.addTextChangedListener(watcher);
        textview_all = (TextView) findViewById(R.id.textview_all);

        top_bar = (TopBarView)findViewById(R.id.top_view);
        top_bar.setTitle("更多医生");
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
        // BOTH enables pull-down (reload from page 1) and pull-up (next page), and both directions
        // are routed to orderOnRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyAdapter(this, R.layout.doctor_search_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);

        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);

        // The adapter is always empty right after creation, so the first page with an empty
        // keyword is requested at once behind the loading tip.
        if (adapter.getCount() == 0) {
            loadView.showLoading();
            RequestDoctorList(true, "");
        }

        textview_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 must go with isRefreshDown true, because a refresh clears the list before
                // the new rows are added.
                curPageIndex = 1;
                RequestDoctorList(true, edittext_search.getText().toString());
            }
        });
    }

    /**
     * Requests page curPageIndex for keyword and either replaces the list (isRefreshDown true) or
     * appends to it (false); callers set curPageIndex before calling.
     */
    private void RequestDoctorList(final boolean isRefreshDown, String keyword){
        if ( MyApplication.getInstance() == null ){
            return;
        }

        // A dropped pull-up has already raised the page, so it is stepped back: with page 2
        // loaded, pull-up makes 3, a request is busy, and it returns to 2. A dropped refresh needs
        // no rollback, since onFinished re-runs the search when the text differs.
        if ( curPageLoading ){
            if ( !isRefreshDown ){
                curPageIndex--;  //上拉被丢弃，页码退回
            }
            return;
        }
        curPageLoading = true;

        // The server pages in blocks of 20; the session id, token, keyword and page number are
        // posted as form fields.
        final RequestParams params = new RequestParams("https://api.musicapp.example/api/vip/doctor_list");
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("keyword", "" + keyword);
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("page", "" + curPageIndex);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Parse exceptions are swallowed and end up as a null result, which the next check
                // reports as a load failure.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                DoctorVo_Entity_ResultP resultP = null;
                try {
                    resultP = gson.fromJson(s, DoctorVo_Entity_ResultP.class);
                } catch (Exception e) {}
                if ( resultP == null ){
                    loadView.showEmpty("加载失败!");
                    return;
                }

                // A 403 status hands control to the application's exit routine and skips every
                // list update.
                if ( resultP.getStatusCode() == 403 ){
                    MyApplication.getInstance().beforeExitCurApp(DoctorSearchActivity.this);
                    return;
                }

                if (resultP.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + resultP.getMessage());
                    return;
                }

                if ( resultP.getResult() == null ){
                    loadView.showEmpty("加载失败! " + resultP.getMessage());
                    return;
                }

                if ( resultP.getResult().getItems() == null ){
                    loadView.showEmpty("暂无信息!");
                    return;
                }

                // Rows are cleared only after all status and null checks pass, so a refresh that
                // fails inside onSuccess leaves the old rows on screen.
                if ( isRefreshDown ){
                    adapter.clearAllData();
                }

                if ( resultP.getResult().getItems().length > 0 ){
                    for ( int i=0; i<resultP.getResult().getItems().length; i++){
                        adapter.add(resultP.getResult().getItems()[i]);
                    }
                }else {
                    // An empty page during an append means there is no more data: the page number
                    // steps back so a later pull-up retries it, and a toast tells the user. An
                    // empty page on refresh leaves the cleared list, which the check below shows
                    // as empty.
                    if ( !isRefreshDown ){
                        curPageIndex--;  //没有更多，页码退回
                        RxToast.success(DoctorSearchActivity.this, getString(R.string.l_no_more_data),Toast.LENGTH_SHORT,true).show();
                    }
                }

                adapter.notifyDataSetChanged();
                // Ends the pull indicator in both directions once the rows are in place.
                listView.onRefreshComplete();

                // For example, a keyword that matches no doctor gives zero rows after a refresh,
                // so the empty tip replaces the list.
                if (adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed refresh clears the rows and shows the failure tip; a failed append
                // keeps the loaded rows and only steps the page back.
                if ( isRefreshDown ){
                    adapter.clear();
                    adapter.notifyDataSetChanged();

                    loadView.showLoadFail();
                }else {
                    curPageIndex--;  //加载更多失败，页码退回
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Cleared before the keyword check so that the follow-up search below is not
                // itself dropped as busy.
                curPageLoading = false;
                listView.onRefreshComplete();
                //请求期间搜索内容已改变，按最新内容再搜索
                if ( !keyword.equals(edittext_search.getText().toString()) ){
                    RequestDoctorList(true, edittext_search.getText().toString());
                }
            }
        });
    }

    /**
     * Row adapter for doctors: inflates resourceId for each row and binds the head image, nick and
     * hospital name.
     */
    public class MyAdapter extends ArrayAdapter<DoctorVo_Entity> {
        private int resourceId;
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int _resource) {
            super(context, _resource);

            resourceId = _resource;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        public void clearAllData() {
            clear();
        }

        public void deleteItem(MusicVo_Entity _Entity) {
            if (_Entity == null) {
                return;
            }
            for (int i = 0; i < getCount(); i++) {

            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DoctorVo_Entity obj = getItem(position);

            // Inflates a row only when no recycled view is passed in; the child views are looked
            // up again on every call.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(resourceId, parent, false);
            }

            ImageView imageview_head = (ImageView) convertView.findViewById(R.id.imageview_head);
            TextView textview_des1 = (TextView) convertView.findViewById(R.id.textview_des1);
            TextView textview_des2 = (TextView) convertView.findViewById(R.id.textview_des2);
            TextView textview_select = (TextView) convertView.findViewById(R.id.textview_select);

            display(imageview_head, obj.getIcon(), true);
            textview_des1.setText(StringUtils.getStringValueEx(obj.getNick()));
            textview_des2.setText(StringUtils.getStringValueEx(obj.getHospital_name()));

            // The listener is set on every bind, so a recycled row posts the bind for the doctor
            // it now shows rather than the one it showed before.
            textview_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestBindDoctor(obj.getVipId());
                }
            });
            return convertView;
        }

        /**
         * Loads url into imageView through xUtils, centre-cropped and optionally circular, with
         * the doctor_head drawable shown while loading and on failure.
         */
        private void display(ImageView imageView, String url, boolean circular) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCircular(circular)
                    .setCrop(true)
                    .setLoadingDrawableId(R.drawable.doctor_head)
                    .setFailureDrawableId(R.drawable.doctor_head)
                    .build();
            x.image().bind(imageView, url, imageOptions);
        }
    }

    /**
     * Posts the chosen doctor's vipId as doctorId together with the session id and token, and
     * shows progress until onFinished. A 200 status toasts and closes the screen, any other status
     * toasts the server message, and a parse failure or network error puts the bind failure text
     * into loadView.
     */
    private void RequestBindDoctor(String doctorId ){
        RequestParams params = new RequestParams("https://api.musicapp.example/api/vip/bind_doctor");
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("doctorId", doctorId );

        showProgress();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                Base_Entity bindResult = null;
                try {
                    bindResult = gson.fromJson(s, Base_Entity.class);
                } catch (Exception e) {}
                if ( bindResult == null ){
                    loadView.showEmpty("绑定失败!");
                    return;
                }

                if ( bindResult.getStatusCode() == 403 ){
                    MyApplication.getInstance().beforeExitCurApp(DoctorSearchActivity.this);
                    return;
                }

                if (bindResult.getStatusCode() != 200) {
                    RxToast.error(DoctorSearchActivity.this, "" + bindResult.getMessage(), Toast.LENGTH_SHORT, true).show();
                    return;
                }
                RxToast.success(DoctorSearchActivity.this, "绑定成功!",Toast.LENGTH_SHORT,true).show();
                finish();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadView.showEmpty("绑定失败!");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    /**
     * Runs on every edit: the label reads all when the box is blank and search otherwise, and a
     * page-1 reload starts with the current text. An edit made while a request runs is dropped
     * there and picked up by onFinished.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if ( StringUtils.isBlank(edittext_search.getText().toString()) ){
                textview_all.setText("全部");
            }else {
                textview_all.setText("搜索");
            }

            curPageIndex = 1;
            RequestDoctorList(true, edittext_search.getText().toString() );
        }
    };

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        }
    };

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh =new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase arg0) {
            // 下拉重新加载
            curPageIndex = 1;
            RequestDoctorList(true, edittext_search.getText().toString());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase arg0) {
            // 上拉加载更多
            curPageIndex++;
            // The page was raised before this call; RequestDoctorList lowers it again if the
            // append is dropped, returns no rows or fails.
            RequestDoctorList(false, edittext_search.getText().toString());
        }
    };

    /**
     * System.exit ends the whole process, not only this screen; finish runs first so the activity
     * is closing when that happens.
     */
    @Subscribe
    public void onEventMainThread(Event _event) {
        if (_event == null) {
            return;
        }
        if (_event instanceof MainEvent_ExitApp) {
            finish();
            System.exit(0);
        }
    }
}
