/*
 * Supplies pages to a ViewPager for a guide sequence, each built in code as a colored
 * RelativeLayout holding a vertical LinearLayout of two images. Each map in the list supplies the
 * "color" background and the "image" and "text" drawable resource ids. instantiateItem builds or
 * reuses the cached page for a position, binds it, adds it to the container and returns the view
 * itself as the page key. isViewFromObject checks that key by identity, and destroyItem only
 * detaches the page.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

public class GuideSwitchGalleryAdapter extends PagerAdapter
{
	private List<HashMap<String, Integer>> mList;
	/**
	 * Keeps every page built so far, keyed by position, so revisiting a page reuses the same view;
	 * entries are never removed.
	 */
	private SparseArray<View> mCacheViews = null;

	public GuideSwitchGalleryAdapter(Activity context,
			List<HashMap<String, Integer>> sources)
	{
		mList = sources;
		mCacheViews = new SparseArray<View>();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Identity works because instantiateItem returns the page view itself as its key object.
		return view == object;
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View convertView = null;
		try
		{
			convertView = mCacheViews.get(position);
			ViewHolder viewholder;
			if (convertView == null)
			{
				viewholder = new ViewHolder();
				viewholder.rootView = new RelativeLayout(container.getContext());
				viewholder.imageLayout = new LinearLayout(container.getContext());
				viewholder.imageLayout.setOrientation(LinearLayout.VERTICAL);
				viewholder.imageImage = new ImageView(container.getContext());
				viewholder.textImage = new ImageView(container.getContext());
				viewholder.imageLayout.addView(viewholder.imageImage);
				viewholder.imageLayout.addView(viewholder.textImage);
				viewholder.rootView.addView(viewholder.imageLayout);
				convertView = viewholder.rootView;
				convertView.setTag(viewholder);
			}
			else
			{
				viewholder = (ViewHolder) convertView.getTag();
			}
			// The map values are unboxed when passed on, so every map needs all three keys.
			HashMap<String, Integer> map = mList.get(position);
			viewholder.rootView.setBackgroundColor(map.get("color"));
			viewholder.imageImage.setImageResource(map.get("image"));
			viewholder.textImage.setImageResource(map.get("text"));
			// Stores or re-stores the page, so a later instantiateItem for the same position skips
			// construction.
			mCacheViews.put(position, convertView);
			// A cached page was removed from the container in destroyItem, so it can be added
			// again here.
			container.addView(convertView);
			return convertView;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View convertView = (View) object;
		// The view stays in mCacheViews, ready for reuse when the position is instantiated again.
		container.removeView(convertView);
	}

	class ViewHolder
	{
		RelativeLayout rootView;
		LinearLayout imageLayout;
		ImageView imageImage, textImage;
	}
}
