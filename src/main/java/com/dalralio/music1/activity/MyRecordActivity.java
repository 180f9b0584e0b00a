/*
 * Record screen with two tabs over a ViewPager: test results and treatment progress. The user
 * whose records are shown arrives as the MACRO.NORMAL_OBJ extra and is exposed through the public
 * getVipVo_entity. Tab headers and pager stay in sync both ways: tapping a header sets the pager
 * page, and each page change restyles the headers through selectTable. A missing extra, or a user
 * without a nick, keeps the generic title.
 */
package com.dalralio.music1.activity;

import Bean.VipVo_Entity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.adapter.ViewPagerFragmentAdapter;
import com.dalralio.music1.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import constants.MACRO;

/**
 * 我的记录：测试结果、治疗进度（自己的，或医生查看的患者的）
 */
public class MyRecordActivity extends BaseActivity {

    private TopBarView top_view;
    /**
     * Index i in tables, lines and fragments refers to the same tab, so the three must keep the
     * same length and order.
     */
    private TextView[] tables = new TextView[2];
    private View[] lines = new View[2];

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Null when no extra is passed.
     */
    private VipVo_Entity vipVo_entity;//要查看记录的用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_record_activity);
        // Read before initView, which uses it for the title.
        vipVo_entity = (VipVo_Entity) getIntent().getSerializableExtra(MACRO.NORMAL_OBJ);
        initView();
    }

    public VipVo_Entity getVipVo_entity() {
        return vipVo_entity;
    }

    private void initView() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle(vipVo_entity == null || vipVo_entity.getNick() == null ? "我的记录" : vipVo_entity.getNick() + "的记录");
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        tables[0] = (TextView) findViewById(R.id.table_1);
        tables[1] = (TextView) findViewById(R.id.table_2);
        lines[0] = findViewById(R.id.table_line_1);
        lines[1] = findViewById(R.id.table_line_2);
        for (int i = 0; i < tables.length; i++) {
            // Copied into a final local so each listener keeps its own tab index.
            final int index = i;
            tables[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewPager is assigned further down. This runs only on a later tap, by which
                    // time it is set.
                    viewPager.setCurrentItem(index);
                }
            });
        }

        fragments.add(MyRecordTestFragment.newInstance());
        fragments.add(MyRecordTreadFragment.newInstance());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTable(position);
            }
        });
        // onPageSelected fires only on changes, so the first tab is styled by hand here.
        selectTable(0);
    }

    /**
     * Shows the underline, the darker 51,51,51 text and fake bold only on the chosen tab. The
     * others get a hidden underline and 102,102,102 text. INVISIBLE keeps the underline's space,
     * so the headers do not shift.
     */
    private void selectTable(int position) {
        for (int i = 0; i < tables.length; i++) {
            lines[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
            tables[i].setTextColor(i == position ? Color.rgb(51, 51, 51) : Color.rgb(102, 102, 102));
            tables[i].getPaint().setFakeBoldText(i == position);
            // Changing the Paint directly does not redraw the view by itself, hence invalidate.
            tables[i].invalidate();
        }
    }
}
