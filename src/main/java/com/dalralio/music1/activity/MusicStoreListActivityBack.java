/*
 * Hosts a swipeable pager of five pages with a row of five text tabs kept in step with it. Four
 * pages are MusicStoreFragment pages, each created with its own fixed string argument, and one is
 * a MusicFavoritesFragment page. A tab click moves the pager to the page at that tab's index, and
 * a page change restyles the tabs so only the selected one is highlighted. Both listeners rely on
 * the tabs array and the fragments list sharing the same index order. While alive, the activity
 * also subscribes to EventBus, closing the process on an exit event and showing a toast on
 * network-state events.
 */
package com.dalralio.music1.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.adapter.ViewPagerFragmentAdapter;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;
import eventbus.MainEvent_Network;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MusicStoreListActivityBack extends BaseActivity {
    public static String TAG = "MusicStoreListActivity";

    private TopBarView top_bar;
    /**
     * Indexed in the same order as fragments, so tab i selects page i; the array length bounds the
     * loops in both listeners.
     */
    private TextView[] tables = new TextView[5];//表格标签
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private ViewPager viewPager;
    private ViewPagerFragmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received only for the
        // lifetime of this instance.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_music_store_list_back);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the default bus holds each registered
        // subscriber until it is removed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void myOnStart() {

    }

    private void initView() {
        top_bar = findViewById(R.id.top_view);

        tables[0] = findViewById(R.id.table_1);
        tables[1] = findViewById(R.id.table_2);
        tables[2] = findViewById(R.id.table_3);
        tables[3] = findViewById(R.id.table_4);
        tables[4] = findViewById(R.id.table_5);
        // tableOnClickListener and pageChangeListener are field initializers, so they already
        // exist when onCreate calls initView.
        tables[0].setOnClickListener(tableOnClickListener);
        tables[1].setOnClickListener(tableOnClickListener);
        tables[2].setOnClickListener(tableOnClickListener);
        tables[3].setOnClickListener(tableOnClickListener);
        tables[4].setOnClickListener(tableOnClickListener);

        // Order here must match the tables order: the first four tabs map to store pages built
        // with different fixed string arguments, and the fifth tab maps to favorites.
        fragments.add(MusicStoreFragment.newInstance("168938009"));
        fragments.add(MusicStoreFragment.newInstance( "283501233"));
        fragments.add(MusicStoreFragment.newInstance("554887583"));
        fragments.add(MusicStoreFragment.newInstance("1086236737"));
        fragments.add(MusicFavoritesFragment.newInstance());

        viewPager = findViewById(R.id.computer_viewpager);

        mAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        top_bar.setTitle("音乐治疗");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
    }

    // EventBus事件
    @Subscribe
    public void onEventMainThread(Event event) {
        if (event == null) {
            return;
        }
        if (event instanceof MainEvent_ExitApp) {//关闭APP事件
            // finish() ends this activity, then System.exit(0) terminates the whole process.
            finish();
            System.exit(0);
        } else if (event instanceof MainEvent_Network) {
            // A false value shows the connection-lost message and true shows the connected
            // message; both use the same warning style.
            if (!((MainEvent_Network) event).getValue()) {
                RxToast.warning(this, "连接丢失,请检测网络!", Toast.LENGTH_SHORT, true).show();
            } else {
                RxToast.warning(this, "已接入网络!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    private View.OnClickListener tableOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Matches the clicked view by id against each tab; a click on table_3, for example,
            // matches pos 2 and shows the third page. A view that is not one of the tabs falls
            // through with no change.
            for (int pos = 0; pos < tables.length; ++pos) {
                if (view.getId() == tables[pos].getId()) {
                    viewPager.setCurrentItem(pos);
                    return;
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Guards the index so that a position outside the tab range leaves the tab styles
            // untouched.
            if (position >= 0 && position < tables.length) {
                for (int pos = 0; pos < tables.length; ++pos) {
                    if (pos == position) {
                        // The selected tab gets the app main color on the rounded white
                        // background, while every other tab reverts to white text with no
                        // background, so exactly one tab is highlighted.
                        tables[pos].setTextColor(getResources().getColor(R.color.app_maincolor));
                        tables[pos].setBackgroundResource(R.drawable.white_corners_bg);
                    } else {
                        tables[pos].setTextColor(Color.rgb(255, 255, 255));
                        tables[pos].setBackgroundResource(0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
