/*
 * Wraps a single scrolling child between a hidden header label and a hidden footer label, turning
 * a drag down at the child's top or up at its bottom into a refresh or load-more request. Touch
 * events go first through onInterceptTouchEvent, which takes over the gesture once checkPullStart
 * sets a pull state, then into onTouchEvent, which updates the label while dragging and decides on
 * release. Releasing past mRefreshDistance sets that side's refreshing flag, shows its label and
 * calls the listener. The caller must then call onHeaderRefreshComplete or
 * onFooterRefreshComplete, since no new pull starts while either flag is set.
 */
package com.ixteren.front.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个ListView/GridView: 在顶部下拉刷新, 在底部上拉加载更多
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Which side the current gesture is pulling: PULL_NONE until checkPullStart picks one, and
	 * reset on each down, up and cancel.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mTarget;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = false;
	private boolean mHeaderRefreshing;
	private boolean mFooterRefreshing;

	private int mPullState = PULL_NONE;
	private float mDownY;
	private int mTouchSlop;
	// 拉动超过这个距离松手才刷新
	private int mRefreshDistance;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50dp in pixels, e.g. 100 px at density 2.0; the same threshold applies in both
		// directions.
		mRefreshDistance = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = createTipView(context, "下拉刷新");
		mFooterView = createTipView(context, "上拉加载更多");
		addView(mHeaderView);
		addView(mFooterView);
	}

	private TextView createTipView(Context context, String text) {
		TextView tv = new TextView(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, padding, 0, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(text);
		tv.setVisibility(View.GONE);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// XML里的子View排在header和footer之间, 占满剩余高度
		removeView(mFooterView);
		addView(mFooterView);
		// Only the first inflated child becomes the pull target; any later children are ignored by
		// the scroll checks.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView) {
				mTarget = child;
				break;
			}
		}
		if (mTarget != null) {
			LayoutParams lp = (LayoutParams) mTarget.getLayoutParams();
			// Turning a MATCH_PARENT height into weight 1 lets the target fill what the header and
			// footer leave, instead of pushing the footer off screen.
			if (lp.height == LayoutParams.MATCH_PARENT) {
				lp.height = 0;
				lp.weight = 1;
			}
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	/**
	 * Also cancels a pull that was released short of the threshold, resetting the label and hiding
	 * it.
	 */
	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		mHeaderView.setText("下拉刷新");
		mHeaderView.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		mFooterView.setText("上拉加载更多");
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(ev.getY());
			break;
		}
		// Returning true from here on sends the rest of the gesture to onTouchEvent and a cancel
		// to the child.
		return mPullState != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Distance from the down point, positive downward; checkPullStart may have moved mDownY,
		// so this counts from where the pull began.
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子View没有消费DOWN时由这里接着处理
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Still undecided when the child ignored the down event and the moves arrive here
			// directly.
			if (mPullState == PULL_NONE) {
				checkPullStart(ev.getY());
			} else if (mPullState == PULL_DOWN) {
				// Only the label text follows the drag; no view is moved.
				mHeaderView.setText(dy >= mRefreshDistance ? "松开刷新" : "下拉刷新");
			} else {
				mFooterView.setText(-dy >= mRefreshDistance ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never triggers a refresh; it only hides the label.
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN) {
				// With a 100 px threshold, releasing 120 px below the start refreshes, while
				// releasing at 80 px just hides the header.
				if (release && dy >= mRefreshDistance) {
					headerRefreshing();
				} else {
					onHeaderRefreshComplete();
				}
			} else if (mPullState == PULL_UP) {
				if (release && -dy >= mRefreshDistance) {
					footerRefreshing();
				} else {
					onFooterRefreshComplete();
				}
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	// 拖动超过touchSlop时, 子View在顶部且向下拉/在底部且向上拉, 开始拉动
	private void checkPullStart(float y) {
		float dy = y - mDownY;
		// No pull starts while either side is refreshing, nor until the finger has moved past the
		// touch slop in either direction.
		if (mHeaderRefreshing || mFooterRefreshing || Math.abs(dy) <= mTouchSlop) {
			return;
		}
		if (dy > 0 && mPullRefreshEnable && isTargetAtTop()) {
			mPullState = PULL_DOWN;
			mHeaderView.setText("下拉刷新");
			mHeaderView.setVisibility(View.VISIBLE);
		} else if (dy < 0 && mPullLoadEnable && isTargetAtBottom()) {
			mPullState = PULL_UP;
			mFooterView.setText("上拉加载更多");
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			// 子View还在滚动, 从当前位置重新计算拉动距离
			mDownY = y;
		}
	}

	/**
	 * The refreshing flag stays set until onHeaderRefreshComplete, which blocks new pulls in
	 * checkPullStart.
	 */
	private void headerRefreshing() {
		mHeaderRefreshing = true;
		mHeaderView.setText("正在刷新...");
		mHeaderView.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterRefreshing = true;
		mFooterView.setText("正在加载...");
		mFooterView.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private boolean isTargetAtTop() {
		if (mTarget instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) mTarget;
			// An empty adapter view counts as being at both the top and the bottom, so either pull
			// can start.
			if (av.getChildCount() == 0) {
				return true;
			}
			// At the top only when the first item is shown and its top edge has not scrolled above
			// the top padding.
			return av.getFirstVisiblePosition() == 0 && av.getChildAt(0).getTop() >= av.getPaddingTop();
		}
		// Other views rely on canScrollVertically; with no target this check passes.
		return mTarget == null || !mTarget.canScrollVertically(-1);
	}

	private boolean isTargetAtBottom() {
		if (mTarget instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) mTarget;
			int count = av.getChildCount();
			if (count == 0) {
				return true;
			}
			View last = av.getChildAt(count - 1);
			// At the bottom when the last adapter item is visible and its bottom edge sits within
			// the bottom padding.
			return av.getLastVisiblePosition() >= av.getCount() - 1
					&& last.getBottom() <= av.getHeight() - av.getPaddingBottom();
		}
		return mTarget == null || !mTarget.canScrollVertically(1);
	}
}
