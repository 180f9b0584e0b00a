/*
 * Shows a single MusicStoreFragment inside a pager, used either as a free-text song search or as a
 * view of one classification passed in the launching Intent. When no classifyId extra is present,
 * the search bar is made visible, and both every text change and a tap on the action label forward
 * the current query to the fragment's searchMusicList. With a classifyId, the bar is not made
 * visible here, and the fragment is created for that id. EventBus events delivered on the main
 * thread either close the process on an exit event or ask the fragment to refresh its now-playing
 * state.
 */
package com.dalralio.music1.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.adapter.ViewPagerFragmentAdapter;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;

import eventbus.Event;
import eventbus.MainEvent_CurPlay;
import eventbus.MainEvent_ExitApp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐搜索界面
 */
public class MusicStoreSearchActivity extends BaseActivity {
    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    private ViewPager computer_viewpager;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private ImageView iv_top_left;
    private TopBarView top_bar;

    private RelativeLayout relativeLayout_container;
    private EditText edittext_search;
    private TextView textview_all;

    /**
     * These defaults are overwritten in onCreate by getStringExtra, which returns null when the
     * Intent lacks the extra, so later code tests them with StringUtils.isBlank.
     */
    private String classifyId = "";
    private String classifyTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.musicstore_search_activity);
        // Read before initView, which decides the title and the search-bar setup from these two
        // values.
        classifyId = getIntent().getStringExtra("classifyId");
        classifyTitle = getIntent().getStringExtra("classifyTitle");
        initView();
    }

    private void initView() {
        relativeLayout_container = (RelativeLayout) findViewById(R.id.relativeLayout_container);
        edittext_search = (EditText) findViewById(R.id.edittext_search);
        textview_all = (TextView) findViewById(R.id.textview_all);
        top_bar = findViewById(R.id.top_view);

        // A blank title falls back to the generic search heading; otherwise the passed
        // classification title is shown.
        if (StringUtils.isBlank(classifyTitle)) {
            top_bar.setTitle("搜索歌曲");
        } else {
            top_bar.setTitle(StringUtils.getStringValueEx(classifyTitle));
        }

        // Only a screen without a classification gets the visible search bar and its listeners;
        // with a classifyId, the text watcher and the action label are never wired.
        if (StringUtils.isBlank(classifyId)) {//非子集合
            relativeLayout_container.setVisibility(View.VISIBLE);
            edittext_search.addTextChangedListener(watcher);
            // Calls searchMusicList with an empty first argument and the current box text, whether
            // that text is empty or not.
            textview_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MusicStoreFragment) fragments.get(0)).searchMusicList("", edittext_search.getText().toString());
                }
            });
        }

        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The single fragment is added before the adapter is built. The listeners that read
        // fragments.get(0) run only on later input or events, after this list is filled.
        fragments.add(MusicStoreFragment.newInstance(classifyId));
        computer_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments);
        computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The label switches between two texts depending on whether the box is blank. The
            // search then reruns on every edit, so each keystroke triggers one searchMusicList
            // call.
            if (StringUtils.isBlank(edittext_search.getText().toString())) {
                textview_all.setText("全部");
            } else {
                textview_all.setText("搜索");
            }

            ((MusicStoreFragment) fragments.get(0)).searchMusicList("", edittext_search.getText().toString());
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // EventBus事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event == null) {
            return;
        }
        if (event instanceof MainEvent_ExitApp) {//关闭APP事件
            // finish() ends this activity, then System.exit(0) terminates the whole process.
            finish();
            System.exit(0);
        } else if (event instanceof MainEvent_CurPlay) {//正在播放
            // Each guard returns quietly, so a non-store first page or an event with no music
            // entity leaves the fragment untouched.
            if (fragments == null) {
                return;
            }

            if (!(fragments.get(0) instanceof MusicStoreFragment)) {
                return;
            }

            if (((MainEvent_CurPlay) event).getMusicVo_entity() == null) {
                return;
            }

            ((MusicStoreFragment) fragments.get(0)).updateCurPlayMusic();
        }
    }
}
