/*
 * Gives every list adapter subclass the shared Universal Image Loader singleton and one set of
 * display options. The loader is set up with default settings the first time any adapter is built.
 */
package com.ixteren.front.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ixteren.front.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 列表适配器的上级，提供图片加载
 */
public abstract class SuperBaseAdapter extends BaseAdapter {

	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;

	public SuperBaseAdapter(Context c) {
		mImageLoader = ImageLoader.getInstance();
		// 图片加载器只初始化一次
		if (!mImageLoader.isInited()) {
			// Built from the application context rather than the activity, since the loader is a
			// process-wide singleton.
			mImageLoader.init(ImageLoaderConfiguration.createDefault(c.getApplicationContext()));
		}
		// Rows with an empty URL and rows whose download fails both show the default item image.
		// Loaded images are kept in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.item_defaut_img)
				.showImageOnFail(R.drawable.item_defaut_img)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
