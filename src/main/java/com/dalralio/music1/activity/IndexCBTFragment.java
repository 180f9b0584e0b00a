/*
 * Builds a two-tab screen: a top bar, two tab headers and a ViewPager that hosts two child
 * fragments. Each header is a RelativeLayout holding a TextView label and an underline View, kept
 * in parallel arrays indexed by tab position. A header click moves the pager to that position. The
 * pager's selection listener then restyles every header, so the click and swipe paths share one
 * styling routine.
 */
package com.dalralio.music1.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.R;
import com.dalralio.music1.adapter.ViewPagerFragmentAdapter;
import com.dalralio.music1.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class IndexCBTFragment extends Fragment {

    private TopBarView top_bar;

    public static String TAG = "IndexCBTFragment";

    /**
     * Index i of view_tables, tables, lines and fragments all belong to the same tab, so the array
     * size of 2 must match the number of fragments added in initView.
     */
    private RelativeLayout[] view_tables = new RelativeLayout[2];
    private TextView[] tables = new TextView[2];
    private View[] lines = new View[2];

    private ViewPager viewPager;
    private ViewPagerFragmentAdapter mAdapter;
    /**
     * Cleared before being refilled in initView, so re-creating the view does not leave stale
     * pages in the list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();


    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static IndexCBTFragment newInstance()
    {
        IndexCBTFragment views = new IndexCBTFragment();
        Bundle args = new Bundle();
        views.setArguments(args);
        return views;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        //首先初始化View，渲染内容
        View view = inflater.inflate(R.layout.index_cbt_fragment, null);
        initView(view);

        return view;
    }

    /**
     * Finds the clicked header's position by comparing its id with each entry in view_tables and
     * stops at the first match; a view outside the array changes nothing. Changing the page fires
     * onPageSelected, which does the restyling.
     */
    private View.OnClickListener tableOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for(int i = 0; i < view_tables.length;i++)
            {
                if(v.getId()==view_tables[i].getId())
                {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    };

    private void initView(View view)
    {
        top_bar = (TopBarView)view.findViewById(R.id.top_view);
        top_bar.setTitle("认知行为");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.INVISIBLE);

        tables[0] = (TextView)view.findViewById(R.id.table_1);
        tables[1] = (TextView)view.findViewById(R.id.table_2);
        ///////////////////////////////////////////////////////////////////////////////////
        lines[0] = view.findViewById(R.id.table_line_1);
        lines[1] = view.findViewById(R.id.table_line_2);
        ///////////////////////////////////////////////////////////////////////////////////
        view_tables[0] = (RelativeLayout)view.findViewById(R.id.view_table_1);
        view_tables[1] = (RelativeLayout)view.findViewById(R.id.view_table_2);

        view_tables[0].setOnClickListener(tableOnClickListener);
        view_tables[1].setOnClickListener(tableOnClickListener);

        // Must run after tables and lines are looked up, because init_choose dereferences both
        // arrays.
        init_choose();
        fragments.clear();
        fragments.add(CBTFragment_Em.newInstance("emrz"));
        fragments.add(CBTFragment_XW.newInstance("xwzl"));

        viewPager = (ViewPager)view.findViewById(R.id.computer_viewpager);
        // The child fragment manager is used so the two pages are nested inside this fragment's
        // lifecycle.
        mAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(),fragments);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position >= 0 && position < tables.length) {
                for(int i = 0; i < tables.length; i++)
                {
                    if(i==position)
                    {
                        lines[i].setVisibility(View.VISIBLE);
                        tables[i].setTextColor(Color.rgb(51,51,51));
                        //设置字体加粗
                        tables[i].getPaint().setFakeBoldText(true);
                        lines[i].setBackgroundColor(getResources().getColor(R.color.app_maincolor));
                    }else
                    {
                        lines[i].setVisibility(View.INVISIBLE);
                        tables[i].setTextColor(Color.rgb(102,102,102));
                        //取消字体加粗
                        tables[i].getPaint().setFakeBoldText(false);
                        lines[i].setBackgroundColor(getResources().getColor(R.color.app_maincolor));
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Sets the labels and shows only the first underline to match the pager's starting page 0. The
     * selection listener is attached only after the adapter is set, so this initial state is not
     * produced by onPageSelected.
     */
    private void init_choose()
    {
        tables[0].setText("耳鸣认知");
        tables[1].setText("行为治疗");

        lines[0].setVisibility(View.VISIBLE);
        lines[1].setVisibility(View.INVISIBLE);
    }

    public void myOnStart()
    {

    }

}
