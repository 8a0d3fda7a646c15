/*
 * Serves as Volley's in-memory image cache: an LruCache keyed by URL whose capacity and entry
 * sizes are both counted in kilobytes. Eviction starts once the cached bitmaps exceed an eighth of
 * the heap limit.
 */
package com.ixteren.common;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley ImageLoader 的内存缓存, 大小为最大内存的1/8 (单位KB)
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

	public BitmapLruCache() {
		// Capacity is in KB. With a 64 MB heap limit this is 65536 / 8 = 8192 KB.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Weight is in KB to match the capacity unit: a 100x100 ARGB_8888 bitmap has 400 row
		// bytes, so 400 * 100 / 1024 = 39. Anything smaller still counts as 1, so every entry uses
		// some space.
		return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
