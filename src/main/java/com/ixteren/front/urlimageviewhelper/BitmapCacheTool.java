/*
 * Caches bitmaps per image URL through soft references in a process-wide instance. getImage
 * returns the cached bitmap while it is still reachable. Otherwise it copies the view's drawing
 * cache into a new bitmap and stores that under the URL, replacing any cleared reference.
 */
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

		SoftReference<Bitmap> ref = mImageCacheMap.get(imageUrl);

		Bitmap bmp = null;
		if (ref != null && ref.get() != null) {

			bmp = ref.get();
		} else {
			bmp = Bitmap.createBitmap(img_product.getDrawingCache());
			ref = new SoftReference<Bitmap>(bmp);
			mImageCacheMap.put(imageUrl, ref);
		}
		return bmp;
	}

	public void clearCache() {
		mImageCacheMap.clear();
		System.gc();
		System.runFinalization();
	}
}
