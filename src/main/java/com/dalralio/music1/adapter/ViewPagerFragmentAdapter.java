/*
 * Supplies a ViewPager with fragments from a caller-owned list: the page count is the list size
 * and page n is the element at index n.
 */
package com.dalralio.music1.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器, 每页一个 Fragment
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Stored by reference, so later edits to the caller's list change both the count and the items
     * returned here.
     */
    private List<Fragment> list;

    public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
