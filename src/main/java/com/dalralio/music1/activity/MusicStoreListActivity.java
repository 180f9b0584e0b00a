/*
 * Hosts a tabbed pager of five MusicStoreFragment categories plus a favorites tab. Each category
 * tab gets its id in a bundle under MACRO.NORMAL_OBJ. The activity stays registered with EventBus
 * from onCreate to onDestroy: it ends the process on exit events and shows a toast on network
 * changes.
 */
package com.dalralio.music1.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.widget.TopBarView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tamsiree.rxkit.view.RxToast;

import constants.MACRO;

import eventbus.Event;
import eventbus.MainEvent_CurPlay;
import eventbus.MainEvent_ExitApp;
import eventbus.MainEvent_Network;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MusicStoreListActivity extends BaseActivity {

    public static String TAG = MusicStoreListActivity.class.getSimpleName();

    private FragmentPagerItemAdapter fragmentPagerItemAdapter;

    private TopBarView top_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is paired with the unregister in onDestroy, which runs before
        // super.onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_music_store_list);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {

        top_bar = findViewById(R.id.top_view);
        top_bar.setTitle("音乐治疗");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        // The back icon closes this screen through BaseActivity's finishActivity.
        top_bar.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
        // The indicator is inflated without attaching to the tab container, then added explicitly
        // with addView.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.demo_indicator_trick1, tab, false);
        tab.addView(tabIndicator);

        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        SmartTabLayout viewpagertab = (SmartTabLayout) findViewById(R.id.viewpagertab);

        // Tabs appear in the order they are added. Each bundle's id is read by
        // MusicStoreFragment.onCreate to pick the endpoint and the category filter.
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        Bundle data1 = new Bundle();
        data1.putString(MACRO.NORMAL_OBJ, "168938009");
        creator.add(FragmentPagerItem.of("自然音", MusicStoreFragment.class, data1));

        Bundle data2 = new Bundle();
        data2.putString(MACRO.NORMAL_OBJ, "283501233");
        creator.add(FragmentPagerItem.of("轻音乐", MusicStoreFragment.class, data2));

        Bundle data4 = new Bundle();
        data4.putString(MACRO.NORMAL_OBJ, "554887583");
        creator.add(FragmentPagerItem.of("中医五音", MusicStoreFragment.class, data4));

        Bundle data5 = new Bundle();
        data5.putString(MACRO.NORMAL_OBJ, "1086236737");
        creator.add(FragmentPagerItem.of("流行", MusicStoreFragment.class, data5));

        Bundle data6 = new Bundle();
        // This id makes the fragment use the hot-list URL instead of the plain list.
        data6.putString(MACRO.NORMAL_OBJ, "9999999999");
        creator.add(FragmentPagerItem.of("最受欢迎", MusicStoreFragment.class, data6));

        // The favorites tab gets no argument bundle.
        creator.add(FragmentPagerItem.of("我的", MusicFavoritesFragment.class));

        // Built on the support fragment manager. setViewPager then ties the tab strip to the pager
        // and its titles.
        fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());
        viewpager.setAdapter(fragmentPagerItemAdapter);
        viewpagertab.setViewPager(viewpager);

    }



    public void myOnStart() {

    }




    // 主界面,事件总触发
    @Subscribe
    public void onEventMainThread(Event event) {
        if (event == null) {
            return;
        }
        if (event instanceof MainEvent_ExitApp) { // 通知退出程序
            // finish is followed by System.exit(0), which ends the whole process.
            finish();
            System.exit(0);
        } else if (event instanceof MainEvent_CurPlay) { // 通知播放 事件

        } else if (event instanceof MainEvent_Network) { // 通知网络状态
            MainEvent_Network networkEvent = (MainEvent_Network) event;
            // A false value means the connection was lost. A true value means the network is back,
            // and both cases show a warning-style toast.
            if (networkEvent.getValue() == false) {
                RxToast.warning(MusicStoreListActivity.this, "连接丢失,请检测网络!", Toast.LENGTH_SHORT, true).show();
            } else {
                RxToast.warning(MusicStoreListActivity.this, "已接入网络!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
}
