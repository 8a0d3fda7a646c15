/*
 * Implements all four Universal Image Loader loading callbacks as empty methods. A caller can
 * subclass it and override only the stage it needs, such as onLoadingComplete, without writing the
 * rest.
 */
package com.ixteren.front.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载监听的空实现，按需覆盖
 */
public class ImageLoadingListenerAdapter implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
