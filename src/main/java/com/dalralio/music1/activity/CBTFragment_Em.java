/*
 * Shows a pull-to-refresh list of CBT articles for one category, loaded from a web service. Each
 * row stays locked until every row above it is unlocked. The category id arrives through the
 * newInstance arguments, and initView builds the list and starts the first load.
 * RequestVipArticleCBTList posts the credentials and filters, then fills MyAdapter from the parsed
 * reply; pull gestures and searchMusicList rerun that request, and curPageLoading lets only one
 * request run at a time. Tapping an unlocked row opens the article screen and marks that row
 * unlocked, which makes the next row tappable.
 */
package com.dalralio.music1.activity;

import Bean.Article_CBT_Entity;
import Bean.Article_CBT_Entity_ResultEx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import constants.MACRO;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CBTFragment_Em extends Fragment {
    private PullToRefreshListView listView;
    private MyAdapter adapter;
    private LoadTipView loadView;

    /**
     * Set by updateCurPlayMusic; the adapter shown here does not read these two fields when
     * drawing rows.
     */
    private String musicId;
    private String playState;

    //网络相关
    private String classifyId ="";
    private String name ="";
    private int curPageIndex=1; //当前页的pos
    /**
     * Set to true just before a request is posted and cleared only in onFinished, so any call that
     * arrives while a request is running returns at once.
     */
    private boolean curPageLoading=false; //是否正在加载


    /**
     * The category id goes into the arguments Bundle under MACRO.NORMAL_OBJ rather than a field,
     * so it comes back when the system recreates the fragment; onCreate reads it from there.
     */
    public static CBTFragment_Em newInstance(String classifyId) {
        CBTFragment_Em fragment = new CBTFragment_Em();
        Bundle args = new Bundle();
        args.putString(MACRO.NORMAL_OBJ, classifyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, classifyId keeps its empty-string default and that value is what the
        // request sends as category_id.
        if (getArguments() != null) {
            classifyId = getArguments().getString(MACRO.NORMAL_OBJ);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cbt_fragment_em, null);
        initView(view);
        return view;
    }

    /**
     * Stores the playing id and state and redraws the rows. The adapter is created in initView, so
     * this must be called only after onCreateView has run.
     */
    public void updateCurPlayMusic(String id, String state) {
        musicId = id;
        playState = state;

        adapter.notifyDataSetChanged();
    }

    /*网络相关*/
    public void searchMusicList(String classifyId, String name)
    {
        // Replaces the filter fields before the request reads them. If a request is already
        // running, the new request is dropped, but the stored filters still apply to the next one.
        this.classifyId = classifyId;
        this.name = name;
        curPageIndex=1;
        RequestVipArticleCBTList(true);
    }

    /**
     * Wires the list, adapter, listeners and load tip view, then starts the first load. On a fresh
     * view the adapter is new and empty, so the first load always runs here.
     */
    private void initView(View view)
    {
        listView = (PullToRefreshListView)view.findViewById(R.id.pull_lv);
        // BOTH enables pull-down and pull-up; both gestures call the same refresh below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new MyAdapter(getContext(), R.layout.cbt_fragment_em_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);
        loadView = view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        // Links the tip view to the list so that pulling still works while the empty state is
        // shown (setEmptyCanPullRefresh above).
        loadView.setRelevanceView(listView);

        if(adapter.getCount() == 0) {
            loadView.showLoading();
            RequestVipArticleCBTList(true);
        }
    }

    /**
     * Both gestures reset the page index and request with isRefreshDown true, so the reply always
     * replaces the list instead of appending to it.
     */
    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            curPageIndex = 1;
            RequestVipArticleCBTList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            curPageIndex = 1;
            RequestVipArticleCBTList(true);
        }
    };

    private AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guests are sent to the login screen before any lock check or navigation.
            if(!MyApplication.getInstance().isLogin())
            {
                ActivityJumpManager.toLoginActivity(getActivity(), 0);
                return;
            }
            // Click positions count one extra row ahead of the adapter items, so position 1 maps
            // to item 0.
            int pos = position-1;/*list列表的pos和实质pos相差1*/
            boolean preOK=true;
            // A row is reachable only if every earlier item is marked ok. Example: items 0 ok and
            // 1 not ok; tapping item 2 gives preOK false and shows the toast, but tapping item 1
            // passes.
            for(int i=0; i<pos; i++)
            {
                if(!adapter.getItem(i).isOk())
                    preOK=false;
            }
            if(!preOK)
            {
                RxToast.success(getActivity(), "本章节未被激活，请按顺序阅读学习！", Toast.LENGTH_SHORT, true).show();
                return;
            }
            Article_CBT_Entity c=adapter.getItem(pos);
            if(c==null)
                return;

            // The whole entity is passed as a Serializable extra under the key "Article" for the
            // detail screen to read.
            Intent intent = new Intent(getActivity(), ArticleDetailActivity3.class);
            Bundle bundle=new Bundle();
            bundle.putSerializable("Article", c);
            intent.putExtras(bundle);

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            // Marking the opened row ok is what unlocks the following row on the next tap;
            // notifyDataSetChanged redraws its lock icon and colors at once.
            adapter.updateItem(pos, true);
            adapter.notifyDataSetChanged();
        }
    };
    /*数据请求：获取CBT文章列表*/
    private void RequestVipArticleCBTList(final boolean isRefreshDown)
    {
        // Posts the category and name filters with the stored vip id and token. isRefreshDown
        // decides whether the adapter is cleared before the new items are added.
        if(MyApplication.getInstance()==null)
            return;
        if(curPageLoading)
            return;
        // Taken before posting and released in onFinished, which the xUtils callback runs after
        // success, error or cancel.
        curPageLoading=true;
        String url= "https://cbt-service.example/api/article/cbt_list";
        RequestParams params=new RequestParams(url);
        // The "" + prefix turns the id and token into strings, so a null value is sent as the text
        // "null" rather than failing.
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("category_id", classifyId);
        params.addBodyParameter("name", name);
        x.http().post(params, new Callback.CommonCallback<String>() {
            // The reply may arrive after the fragment has left its activity; isAdded stops it from
            // touching views or getString in that case.
            @Override
            public void onSuccess(String result) {
                if(!isAdded())
                    return;
                // The date format lets Gson parse date strings of the form "yyyy-MM-dd HH:mm:ss"
                // in the reply.
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")/*设置DateTime转换格式*/
                        .create();
                Article_CBT_Entity_ResultEx ret = null;
                try {
                    // Malformed JSON is swallowed, leaving ret null, so it shows the same "load
                    // failed" state as an empty body.
                    ret = gson.fromJson(result, Article_CBT_Entity_ResultEx.class);
                }catch (Exception e){}
                if(ret == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }
                // Status 403 means the login has expired; the app's exit routine runs and the list
                // is left unchanged.
                if(ret.getStatusCode()==403) {/*身份过期*/
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                    return;
                }
                if(ret.getStatusCode()!=200) {
                    loadView.showEmpty("加载失败! "+ret.getMessage());
                    return;
                }
                if(ret.getResult()==null) {
                    loadView.showEmpty("加载失败! "+ret.getMessage());
                    return;
                }
                // A result with no list array shows the no-info state, and the existing rows are
                // not cleared.
                if(ret.getResult().getList()==null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }

                /*更新界面显示*/
                if(isRefreshDown)
                    adapter.clearAllData();
                // Items are added in server order. Index i is passed to setClasesDes, so the first
                // item gets 0, the second 1, and so on.
                if(ret.getResult().getList().length > 0) {
                    for(int i=0; i<ret.getResult().getList().length; i++) {
                        // Only the first item is forced to ok, so a fresh list always has one
                        // reachable row even if the server marks none.
                        if(i==0)
                            ret.getResult().getList()[i].setOk(true);
                        ret.getResult().getList()[i].getArticle().setClasesDes(i);
                        adapter.add(ret.getResult().getList()[i]);
                    }
                }
                else{
                    // An empty page shows the no-more-data toast only when not refreshing; on a
                    // refresh the empty-state check below handles it.
                    if(!isRefreshDown)
                        RxToast.success(getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                // The count is checked after clearing and adding, so a refresh that returns zero
                // items switches to the empty view.
                if(adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else
                    loadView.hide();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh clears the old rows and shows the failure view; a failed append
                // keeps what is already listed.
                if(isRefreshDown) {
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
                // Releasing the flag here, and not in onSuccess or onError, means every early
                // return above still frees the next request.
                curPageLoading=false;
                listView.onRefreshComplete();
            }
        });
    }

    //列表item适配器
    public class MyAdapter extends ArrayAdapter<Article_CBT_Entity> {
        /**
         * The row layout id, passed in by initView and inflated for each new row.
         */
        private int resourceId;//每一个适配子项的布局文件
        LayoutInflater mLayoutInflater;
        Context mContext;

        public MyAdapter(Context context, int resource) {
            super(context, resource);
            resourceId = resource;
            mContext=context;
            mLayoutInflater =LayoutInflater.from(context);
        }

        public void clearAllData(){
            clear();
        }
        /**
         * Indexes outside 0..count-1 are ignored, so a stale position cannot throw.
         */
        public void updateItem(int pos, boolean bOK){
            if(pos>=0 && pos < getCount())
                getItem(pos).setOk(bOK);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Article_CBT_Entity c = getItem(position);
            View item;
            // Recycled rows are reused, so both branches below must set every icon and color;
            // otherwise a locked row could keep an unlocked row's look.
            if (convertView == null) {
                item = mLayoutInflater.inflate(resourceId, parent, false);
            } else {
                item = convertView;
            }
            TextView tvName1=(TextView)item.findViewById(R.id.textview_name1);
            TextView tvDes1=(TextView)item.findViewById(R.id.textview_des1);
            ImageView iLine1=(ImageView)item.findViewById(R.id.imageView_line1) ;
            ImageView iLock=(ImageView)item.findViewById(R.id.imageView_lock) ;
            ImageView iLine2=(ImageView)item.findViewById(R.id.imageView_line2) ;
            TextView tvName2=(TextView)item.findViewById(R.id.textview_name2);
            TextView tvDes2=(TextView)item.findViewById(R.id.textview_des2);

            // Unlocked rows get the line1 and unlock icons, an accent color on the index texts and
            // black title text; locked rows turn all four texts grey 153.
            if(c.isOk()) {
                iLine1.setImageResource(R.drawable.cbt_icon_line1);
                iLock.setImageResource(R.drawable.cbt_icon_unlock);
                iLine2.setImageResource(R.drawable.cbt_icon_line1);
                tvName1.setTextColor(Color.rgb(93, 166, 239));
                tvDes1.setTextColor(Color.rgb(93, 166, 239));
                tvName2.setTextColor(Color.rgb(0,0,0));
                tvDes2.setTextColor(Color.rgb(0,0,0));
            }
            else{
                iLine1.setImageResource(R.drawable.cbt_icon_line2);
                iLock.setImageResource(R.drawable.cbt_icon_lock);
                iLine2.setImageResource(R.drawable.cbt_icon_line2);
                tvName1.setTextColor(Color.rgb(153,153,153));
                tvDes1.setTextColor(Color.rgb(153,153,153));
                tvName2.setTextColor(Color.rgb(153,153,153));
                tvDes2.setTextColor(Color.rgb(153,153,153));
            }

            // getStringValueEx wraps each article field before display; the second text line shows
            // the description after an "expert" label.
            tvName1.setText(StringUtils.getStringValueEx(c.getArticle().getClassesIndex()));
            tvDes1.setText(StringUtils.getStringValueEx(c.getArticle().getClassesIndex1()));
            tvName2.setText(StringUtils.getStringValueEx(c.getArticle().getTitle()));
            tvDes2.setText("专家:"+StringUtils.getStringValueEx(c.getArticle().getDescription()));

            return item;
        }
    }
}
