package com.ixteren.front.urlimageviewhelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCacheTool {
	public Map<String, SoftReference<Bitmap>> mImageCacheMap = new HashMap<String, SoftReference<Bitmap>>();
	static BitmapCacheTool cache;

	public static BitmapCacheTool getInstance() {
		if (cache == null) {
			cache = new BitmapCacheTool();
		}
		return cache;
	}

	public Bitmap getImage(String imageUrl, ImageView img_product) {

		SoftReference<Bitmap> notification = mImageCacheMap.get(imageUrl);

		Bitmap bmp = null;
		if (notification != null && notification.get() != null) {

			bmp = notification.get();
		} else {
			bmp = Bitmap.createBitmap(img_product.getDrawingCache());
			notification = new SoftReference<Bitmap>(bmp);
			mImageCacheMap.put(imageUrl, notification);
		}
		return bmp;
	}

	public void clearCache() {
		mImageCacheMap.clear();
		System.gc();
		System.runFinalization();
	}
}
