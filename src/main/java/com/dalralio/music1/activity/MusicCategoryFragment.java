/*
 * Shows a paged, pull-to-refresh list of music categories fetched by form POST from a remote
 * service, and opens a store list for a category when a row is tapped. initView builds the list,
 * its adapter and the load-tip overlay, then requests page 1. Pull-down resets the page to 1 and
 * replaces the rows; pull-up advances the page and appends rows. curPageLoading stops overlapping
 * requests, and onFinished steps the page back when a pull-up adds nothing. A 403 status logs the
 * user out through the application object.
 */
package com.dalralio.music1.activity;

import Bean.CategoryVo_Entity;
import Bean.CategoryVo_Entity_Result;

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
import com.tamsiree.rxkit.view.RxToast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MusicCategoryFragment extends Fragment {

    /**
     * Overlay linked to the list that shows the loading, empty or failed state in its place.
     */
    private LoadTipView loadView;

    private PullToRefreshListView listView;
    private MyAdapter adapter;

    /**
     * One-based page number sent as "page"; raised before a pull-up request and lowered again if
     * that request adds no rows.
     */
    private int curPageIndex = 1;
    /**
     * Set when a request is sent and cleared only in onFinished, so it covers both pull
     * directions.
     */
    private boolean curPageLoading = false;

    /**
     * The Bundle is empty and nothing reads it back.
     */
    public static MusicCategoryFragment newInstance() {
        Bundle args = new Bundle();
        MusicCategoryFragment fragment = new MusicCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mview = inflater.inflate(R.layout.musicstore_fragment, null);
        initView(mview);

        return mview;
    }

    private void initView(View view) {

        listView = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyAdapter(getContext(), R.layout.fragment_category_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);

        loadView = (LoadTipView) view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);
        // The adapter was created empty just above, so each view creation shows the loading state
        // and requests page 1 as a pull-down.
        if (adapter.getCount() == 0) {
            loadView.showLoading();
            RequestMusicList(true);
        }
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The pull-to-refresh list puts a header row before the data, so list position 1 is
            // adapter index 0.
            CategoryVo_Entity categoryVo = adapter.getItem(position - 1);
            if (categoryVo == null)
                return;

            ActivityJumpManager.toMuiscStoreListActivity(getActivity(), categoryVo.getCategoryId(), categoryVo.getName());
        }
    };

    //分类列表刷新监听
    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Back to the first page; a successful response then clears the old rows before adding
            // new ones.
            curPageIndex = 1;
            RequestMusicList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Raised before the request is sent; the guard in RequestMusicList or onFinished
            // lowers it again if no rows are added.
            curPageIndex += 1;
            RequestMusicList(false);
        }
    };

    /**
     * isRefreshDown true means replace the list with page 1; false means append the current page.
     */
    private void RequestMusicList(final boolean isRefreshDown) {

        if (MyApplication.getInstance() == null)
            return;

        if (curPageLoading) { //正在加载: 这次下拉/上拉不请求, 收起刷新, 上拉的页码退回
            listView.onRefreshComplete();
            if (!isRefreshDown)
                curPageIndex -= 1;
            return;
        }

        curPageLoading = true;
        // Snapshot used by onFinished to see whether a pull-up added rows.
        final int countBefore = adapter.getCount();

        String url = "https://music-service.example/api/category/list";
        RequestParams params = new RequestParams(url);

        // Credentials go in the form body; string concatenation turns a null id or token into the
        // text "null".
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("type", "1");
        // Fixed page size of 20 rows.
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("page", "" + curPageIndex);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Date pattern Gson uses for any date fields in the response entities.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                CategoryVo_Entity_Result myresult = null;
                // A parse failure is swallowed and leaves myresult null, which the next check
                // reports as a load failure.
                try {
                    myresult = gson.fromJson(result, CategoryVo_Entity_Result.class);
                } catch (Exception e) {
                }

                if (myresult == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }

                // Status 403 hands off to the application to end the login, and the list is left
                // as it is.
                if (myresult.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(MusicCategoryFragment.this.getActivity()); //Token无效，退出当前登录
                    return;
                }

                if (myresult.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + myresult.getMessage());
                    return;
                }

                if (myresult.getResult() == null) {

                    loadView.showEmpty("加载失败! " + myresult.getMessage());
                    return;
                }

                if (myresult.getResult().getItems() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }

                // The rows are cleared only once a usable response has arrived, so the failure
                // returns above keep the rows already shown.
                if (isRefreshDown) { //如果是下拉刷新，则 清空所有信息
                    adapter.clearAllData();
                }

                // An empty page on pull-up only shows a toast; onFinished then sees an unchanged
                // count and steps the page back.
                if (myresult.getResult().getItems().length > 0) {
                    for (int i = 0; i < myresult.getResult().getItems().length; i++) {
                        adapter.add(myresult.getResult().getItems()[i]);
                    }
                } else {
                    if (!isRefreshDown) {
                        RxToast.success(MusicCategoryFragment.this.getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                    }
                }

                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();

                // Covers a pull-down that returned zero items, which clears the list and shows the
                // empty message.
                if (adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed pull-down empties the list and shows the failure state, while a failed
                // pull-up keeps the rows already loaded.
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
                // Runs after success or error, so the guard is released either way and the refresh
                // spinner is collapsed.
                curPageLoading = false;
                listView.onRefreshComplete();
                // Example: 40 rows at page 3, pull-up returns nothing, the count stays 40, so the
                // page goes back to 2 and the next pull-up asks for page 3 again.
                if (!isRefreshDown && adapter.getCount() == countBefore) //上拉没加载到新的一页: 页码退回
                    curPageIndex -= 1;
            }
        });
    }


    /**
     * Row adapter that binds each category to a circular image, a name line and a description
     * line.
     */
    public class MyAdapter extends ArrayAdapter<CategoryVo_Entity> {
        private int resourceId;
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * ArrayAdapter.clear also notifies observers by default.
         */
        public void clearAllData() {
            clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            CategoryVo_Entity info = getItem(position);
            // Recycled rows are reused, so each view set below is written again for every row.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(resourceId, parent, false);
            }
            display((ImageView) convertView.findViewById(R.id.imageview_head), info.getImage(), true);
            TextView textview_des1 = (TextView) convertView.findViewById(R.id.textview_des1);
            TextView textview_des2 = (TextView) convertView.findViewById(R.id.textview_des2);
            // The description line is hidden when either the name or the description is blank; the
            // name line stays visible.
            if (StringUtils.isBlank(info.getName()) || StringUtils.isBlank(info.getDescription())) {
                textview_des2.setVisibility(View.GONE);
            } else {
                textview_des2.setVisibility(View.VISIBLE);
            }

            textview_des1.setText(StringUtils.getStringValueEx(info.getName()));
            textview_des2.setText(StringUtils.getStringValueEx(info.getDescription()));

            return convertView;

        }

        //加载图片操作
        private void display(ImageView imageView,String imageUrl,boolean circle) {
            // Center-cropped image, circular when asked, with one placeholder drawable for both
            // loading and failure.
            ImageOptions build = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCircular(circle)
                    .setCrop(true).
                            setLoadingDrawableId(R.drawable.default_song_backgroud).setFailureDrawableId(R.drawable
                    .default_song_backgroud).build();
            //绑定图片
            x.image().bind(imageView, imageUrl, build);
        }
    }
}
