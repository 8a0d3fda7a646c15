/*
 * Serves a ViewPager with Fragments taken by position from a list given at construction.
 */
package com.ixteren.front.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class OrderFragmentAdapter extends FragmentPagerAdapter {

    @SuppressWarnings("rawtypes")
	private List mOrderList;
    public OrderFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @SuppressWarnings("rawtypes")
	public OrderFragmentAdapter(FragmentManager fm, List list) {
        super(fm);
        this.mOrderList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) mOrderList.get(position);
    }

    @Override
    public int getCount() {
        return mOrderList.size();
    }

    /**
     * Defers to the default, which keeps existing pages in place when notifyDataSetChanged is
     * called.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

}
