/*
 * Gives ViewPager's three page change callbacks empty bodies, so a subclass overrides only the one
 * it needs.
 */
package com.ixteren.front.adapter;

import android.support.v4.view.ViewPager;

/**
 * 翻页监听的空实现，按需覆盖
 */
public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
