/*
 * Feeds a ViewPager a banner of product images that appears endless: getCount reports
 * Integer.MAX_VALUE and instantiateItem maps each page position onto the product list with a
 * modulo. A new page inflates an image view and sizes its height from the screen width. It adds
 * itself to the container and loads the product image by URL over a placeholder. A tap opens
 * AdDetailActivity with that product's title and url. destroyItem removes the page view, which is
 * also the key object that isViewFromObject compares.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixteren.front.AdDetailActivity;
import com.ixteren.front.R;
import com.ixteren.front.entity.Product;
import com.ixteren.front.urlimageviewhelper.UrlImageViewHelperLru;
import com.ixteren.front.utils.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecommendSwitchGalleryAdapter extends PagerAdapter {

	private SparseArray<View> cacheViews = null;

	private LayoutInflater mInflater;

	private DisplayMetrics mDisplayMetrics;

	private Activity mContext;

	private ArrayList<Product> mList;

	public RecommendSwitchGalleryAdapter(Activity context, ArrayList<Product> hotList) {
		this.mList = hotList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDisplayMetrics = CommonUtil.getDisplayMetrics(context);
		cacheViews = new SparseArray<View>();
	}

	@Override
	public int getCount() {
		// The huge count lets the user keep swiping in either direction; the real product is
		// picked in instantiateItem with position % size.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = null;
		try {
			ImageView imageView = null;

			// With 3 products, position 7 maps to 7 % 3 = 1. A null or empty list maps every page
			// to 0.
			final int index = ((mList != null && !mList.isEmpty()) ? position % mList.size() : 0);

			convertView = cacheViews.get(index);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_index_gallery, null);
				imageView = (ImageView) convertView.findViewById(R.id.img_0);
				// Keeps a 642:282 aspect ratio. On a 1080-pixel-wide screen the height is
				// 1080*282/642 = 474 pixels after integer division.
				imageView.getLayoutParams().height = (mDisplayMetrics.widthPixels * 282) / 642;
				container.addView(convertView);
			}

			if (mList != null && !mList.isEmpty()) {
				Product product = mList.get(index);
				
				try {
					// The suffix "!w400" is appended to the product's image URL, and home_banner
					// is shown while the image loads.
					UrlImageViewHelperLru.setUrlDrawable(imageView, product.image + "!w400",mContext.getResources().getDrawable(R.drawable.home_banner));
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// index is final, so each page's listener opens the product that the
							// page was built for.
							CommonUtil.changeActivity(mContext, AdDetailActivity.class,mList.get(index).title,mList.get(index).url);
						}
					});
				} catch (OutOfMemoryError e) {
					// When loading runs out of memory, the Universal Image Loader memory cache is
					// cleared and the page is still returned without its image.
					e.printStackTrace();
					ImageLoader.getInstance().clearMemoryCache();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View convertView = (View) object;
		container.removeView(convertView);
	}
}
