/*
 * A ViewPager that moves forward one page about every three seconds while attached to a window.
 * onAttachedToWindow starts a worker thread that waits and then posts a SCROLL message carrying
 * the next index to mHandler, which calls setCurrentItem on the thread that created the view.
 * Touch events set mOnTouch to hold the countdown. On release they copy the current item into
 * mPosition, so the next step continues from the page the user left. onDetachedFromWindow clears
 * mAutoScroll to end the loop, and all three fields are shared by the UI thread and the worker.
 */
package com.ixteren.front.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageSwitchGallery extends ViewPager{
	
    private static final int SCROLL = 0x0;
	

	 // 是否自动滚动
    private boolean mAutoScroll = false;
    // 是否touch
    private boolean mOnTouch = false;
    // 默认位置
    private int mPosition = 0;

	public ImageSwitchGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startScroll();
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// DOWN pauses the countdown. UP is handled both here and in onTouchEvent because once the
		// pager takes over a drag, later events go to onTouchEvent instead.
		if (action == MotionEvent.ACTION_DOWN) {
			mOnTouch = true;
		} else if (MotionEvent.ACTION_UP == action) {
			mPosition = getCurrentItem();
			mOnTouch = false;
		}
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (MotionEvent.ACTION_UP == action) {
			mPosition = getCurrentItem();
			mOnTouch = false;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The worker finishes its current wait and posts that round's message before it next reads
		// the flag and exits.
		mAutoScroll = false;
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SCROLL:
					setCurrentItem(msg.arg1, true);
					break;
				default:
					break;
			}
		}
	};
	
	 private void startScroll() {
	        mAutoScroll = true;
	        new Thread() {
	            public void run() {
	                try {
	                    while (mAutoScroll) {
	                        // 等待约3秒，触摸期间重新计时
	                        int count = 0;
	                        while (count < 30) {
	                            count++;
	                            try {
	                                Thread.sleep(100);
	                            } catch (InterruptedException iex) {
	                                // An interrupt ends the wait early, and the page advances at
	                                // once.
	                                break;
	                            }
	                            if(mOnTouch) {
	                                // Resetting count while touched restarts the 3-second wait, so
	                                // a page never advances during a touch and waits about 3 s
	                                // after release.
	                                count = 0;
	                            }
	                        }
	                        Message msg = mHandler.obtainMessage(SCROLL,
	                        		++mPosition, 0);
	                        mHandler.sendMessage(msg);
	                    }
	                } catch (Exception ex) {
	                	System.out.println(ex.getMessage());
	                }
	            }
	        }.start();
	    }
}
