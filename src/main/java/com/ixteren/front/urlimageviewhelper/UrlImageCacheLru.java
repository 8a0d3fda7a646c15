/*
 * A two-level in-memory drawable cache keyed by URL: a size-bounded LruCache, backed by a
 * soft-reference table that catches evicted entries. Both caches are static, so every constructor
 * call replaces them for all callers. getInstance builds the single instance on first use, and
 * getDrawableFromCache needs that to have happened, since it locks on mLruCache. Lookups promote
 * soft-table hits back into the LRU cache, and eviction from it demotes ordinary drawables into
 * the soft table.
 */
package com.ixteren.front.urlimageviewhelper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.ixteren.front.utils.RecyclingBitmapDrawable;
import com.ixteren.front.utils.SdkUtils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;

public class UrlImageCacheLru {

	private static UrlImageCacheLru mInstance;

	/**
	 * Heap limit in bytes. mCacheSize is a sixth of it, but this class only logs it; the LRU limit
	 * comes from the memory class.
	 */
	static int maxMemory = (int) Runtime.getRuntime().maxMemory();
	static int mCacheSize = maxMemory / 6;

	public boolean isRecycleWhenRemove = false;

	private static LruCache<String, Drawable> mLruCache;
	private static Hashtable<String, SoftReference<Drawable>> mSoftCache;

	public UrlImageCacheLru(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();
		// LRU capacity in bytes, a sixth of the memory class, e.g. a 96 MB class gives
		// 1,048,576*96/6 = 16,777,216 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 6;
		Log.d("Index", mCacheSize / 1024 / 1024 + "+cacheSize:" + cacheSize / 1024 / 1024 + "maxMemory" + maxMemory);

		if (SdkUtils.hasHoneycomb()) {
			Collections.synchronizedSet(new HashSet<String>());
		}

		mSoftCache = new Hashtable<String, SoftReference<Drawable>>();
		mLruCache = new LruCache<String, Drawable>(cacheSize) {
			@Override
			@SuppressLint("NewApi")
			protected int sizeOf(String key, Drawable value) {
				int byteCount = 0;
				if (value != null) {
					BitmapDrawable bd = (BitmapDrawable) value;
					if (bd != null) {
						if (bd.getBitmap() != null) {
							Bitmap bm = bd.getBitmap();
							if (bm != null) {
								try {
									byteCount = bm.isRecycled() ? 0 : bm.getByteCount();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				return byteCount;
			}

			// Evicted drawables that are not recycling ones move to the soft cache
			@Override
			protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
				// Recycling drawables are only marked uncached, however they leave. Other
				// drawables reach the soft table only on eviction, so remove and replacing puts
				// drop them.
				if (oldValue != null) {
					if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
						((RecyclingBitmapDrawable) oldValue).setIsCached(false);
					} else if (evicted) {
						mSoftCache.put(key, new SoftReference<Drawable>(oldValue));
					}
				}
			}

		};

	}

	public static UrlImageCacheLru getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UrlImageCacheLru(context);
		}
		return mInstance;
	}

	/**
	 * Checks the LRU cache first and re-puts a hit. Then it checks the soft table, where a live
	 * referent moves back into the LRU cache and a cleared reference is deleted.
	 */
	public static Drawable getDrawableFromCache(String url) {
		synchronized (mLruCache) {
			final Drawable drawable = mLruCache.get(url);
			if (null != drawable) {
				mLruCache.remove(url);
				mLruCache.put(url, drawable);
				return drawable;
			}

		}
		synchronized (mSoftCache) {
			final SoftReference<Drawable> softReference = mSoftCache.get(url);
			if (null != softReference) {
				final Drawable drawable = softReference.get();
				if (null != drawable) {
					// This put can evict other entries, which entryRemoved moves into mSoftCache.
					mLruCache.put(url, drawable);
					mSoftCache.remove(url);
					return drawable;
				} else {
					mSoftCache.remove(url);
				}
			}
			return null;
		}
	}

	/**
	 * Returns early when no instance has been built yet. Recycling drawables get
	 * setIsCached(true), and entryRemoved clears the flag when they leave.
	 */
	public static void addDrawableToCache(String url, Drawable drawable) {
		if (null == mLruCache || mLruCache.size() < 0) {
			return;
		}
		if (RecyclingBitmapDrawable.class.isInstance(drawable)) {
			((RecyclingBitmapDrawable) drawable).setIsCached(true);
		}
		synchronized (mLruCache) {
			try {
				mLruCache.put(url, drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	public void clearCache() {
		isRecycleWhenRemove = true;
		if (null != mLruCache) {
			if (mLruCache.size() > 0) {
				Log.d("CacheUtils", "MemoryCache.size() " + mLruCache.size());
				mLruCache.evictAll();
				System.gc();
			}
		}
		clearSoftCache();
	}

	public void clearSoftCache() {
		mSoftCache.clear();
	}

	/**
	 * Removal reaches entryRemoved with evicted false, so the drawable is not kept in the soft
	 * table; an existing soft entry for the key stays.
	 */
	public static void removeImageCache(String key) {
		if (key != null && mLruCache != null) {
			mLruCache.remove(key);
			System.gc();
		}
	}
}
