/*
 * Wraps a bitmap in a drawable that recycles it once no cache and no view still uses it. The
 * memory cache calls setIsCached, and image views call setIsDisplayed, each with true when taking
 * a reference and false when releasing it. After every change, checkState recycles the bitmap if
 * both counts are zero or below and it has been displayed at least once.
 */
package com.ixteren.front.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 记录缓存和显示的引用次数, 两者都为0时回收位图
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	/**
	 * Number of memory caches currently holding this drawable.
	 */
	private int mCacheRefCount = 0;
	private int mDisplayRefCount = 0;
	/**
	 * Set on the first display and never cleared.
	 */
	private boolean mHasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	// 显示时传true, 不再显示时传false
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				mDisplayRefCount++;
				mHasBeenDisplayed = true;
			} else {
				mDisplayRefCount--;
			}
		}
		// Checked after the lock is released, since checkState takes the lock again itself.
		// Example: shown (display 1), then cached (cache 1), then evicted (cache 0) keeps the
		// bitmap; hiding it afterwards (display 0) recycles it.
		checkState();
	}

	// 放入内存缓存时传true, 移出时传false
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				mCacheRefCount++;
			} else {
				mCacheRefCount--;
			}
		}
		checkState();
	}

	// 只回收显示过的: 从未显示的只是暂存在缓存里, 还可能被取出
	private synchronized void checkState() {
		if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed && hasValidBitmap()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		// Prevents recycling the bitmap a second time when the counts keep falling past zero.
		return bitmap != null && !bitmap.isRecycled();
	}
}
