package com.ixteren.front;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.entity.OperateTypeEntity;
import com.ixteren.front.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static com.ixteren.front.HomeTest.FLOORS;
import static com.ixteren.front.HomeTest.barItems;
import static com.ixteren.front.HomeTest.floors;
import static com.ixteren.front.HomeTest.fragment;
import static com.ixteren.front.HomeTest.goods;
import static com.ixteren.front.HomeTest.home;
import static com.ixteren.front.HomeTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTestBase {

	@Test
	public void barPopupAndFloorMoreOpenACategoryPagedWithPullToRefresh() throws Exception {
		IndexActivity index = home("2", "玉林小区");
		ViewGroup bar = barItems(index);
		assertTrue(bar.getChildAt(3).performClick());
		idle();
		assertEquals(Arrays.asList("农夫山泉 饮用天然水", "伊利纯牛奶", "蒙牛原味酸奶", "可口可乐"), page(index));

		ViewGroup pull = (ViewGroup) fragment(index).getView().findViewById(R.id.index_pullRefreshView);
		Object first = grid(index).getAdapter().getItem(0);
		drag(pull, 50, 350);
		assertEquals("正在刷新...", ((TextView) pull.getChildAt(0)).getText().toString());
		idle();
		assertFalse(shown(pull.getChildAt(0)));
		assertTrue(first != grid(index).getAdapter().getItem(0));   // page 1 loaded again
		((GridView) grid(index)).setSelection(grid(index).getCount() - 1);   // the user scrolls to the end
		idle();
		drag(pull, 350, 50);   // all 4 of 4 are shown: no next page
		assertFalse(shown(pull.getChildAt(pull.getChildCount() - 1)));

		click(index, R.id.layout_0);
		assertTrue(index.mPop.isShowing());
		GridView popup = (GridView) index.mPop.getContentView().findViewById(R.id.grid);
		View cell1 = popup.getAdapter().getView(1, null, popup), cell2 = popup.getAdapter().getView(2, null, popup);
		await(() -> cell1.findViewById(R.id.img_0).getBackground() != null && cell2.findViewById(R.id.img_0).getBackground() != null);
		assertTrue(popup.getAdapter().getView(4, null, popup).findViewById(R.id.ll).performClick());
		idle();
		assertFalse(index.mPop.isShowing());
		assertEquals(Arrays.asList("红富士苹果", "进口香蕉"), page(index));

		assertTrue(bar.getChildAt(0).performClick());
		idle();
		assertEquals(FLOORS, floors(index));
		ViewGroup floorList = (ViewGroup) fragment(index).getView().findViewById(R.id.index_ll);
		// a recycled cell shows no market price for goods that hide theirs
		AdapterView<?> snacks = (AdapterView<?>) floorList.getChildAt(1).findViewById(R.id.product_grid);
		View cell = snacks.getAdapter().getView(0, null, snacks);
		assertEquals("￥8.90", OrdersTest.text(cell, R.id.tv_3));
		assertEquals("", OrdersTest.text(snacks.getAdapter().getView(1, cell, snacks), R.id.tv_3));
		assertTrue(floorList.getChildAt(1).findViewById(R.id.ll_more).performClick());
		idle();
		assertEquals(Arrays.asList("乐事薯片 原味", "奥利奥夹心饼干", "三只松鼠 每日坚果"), page(index));
		assertEquals(Color.RED, ((TextView) bar.getChildAt(2).findViewById(R.id.itemText)).getCurrentTextColor());
		index.setCategoriesItemOnClick(1);
		assertEquals(Color.RED, ((TextView) bar.getChildAt(1).findViewById(R.id.itemText)).getCurrentTextColor());

		// an empty reply to a page request is a network error, not a crash
		ReflectionHelpers.callInstanceMethod(fragment(index), "parseJson", ClassParameter.from(String.class, ""),
				ClassParameter.from(OperateTypeEntity.class, OperateTypeEntity.PULL_DOWN));
		assertEquals(index.getString(R.string.network_exception), toast());
	}

	@Test
	public void aRebuiltHomeComesBackFromACategoryPage() throws Exception {
		home("2", "玉林小区");
		ActivityController<IndexActivity> screen = Robolectric.buildActivity(IndexActivity.class, new Intent()).setup();
		idle();
		assertTrue(barItems(screen.get()).getChildAt(3).performClick());
		idle();
		screen.recreate();
		idle();
		assertEquals(FLOORS, floors(screen.get()));
	}

	@Test
	public void changingTheCommunityListsNearbySearchesAsYouTypeAndReloadsHome() throws Exception {
		IndexActivity index = home("1", "锦城花园");
		assertTrue(goods(index).contains("蒲江猕猴桃"));
		click(index, R.id.tv_index_title);
		Intent asked = shadowOf(index).peekNextStartedActivityForResult().intent;
		CommunityActivity picker = next(index, CommunityActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.search_customer_listView);
		assertEquals(4, list.getAdapter().getCount());

		type(picker, R.id.search_customer_editText, "没有这个小区");
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("暂时没有相关结果", toast());
		type(picker, R.id.search_customer_editText, "玉林");
		idle();
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(picker.isFinishing());
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(index, R.string.pref_name);
		assertEquals("2", prefs.getData(R.string.pref_community_id, ""));

		shadowOf(index).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		assertEquals("玉林小区", text(index, R.id.tv_index_title));
		assertTrue(goods(index).contains("红富士苹果"));
		assertFalse(goods(index).contains("蒲江猕猴桃"));
	}

	@Test
	public void withoutAFixThePickerPollsOnOneTimerUntilItCloses() throws Exception {
		System.clearProperty("shop.location");
		SplashActivity.mLatitude = 0;
		try {
			ActivityController<CommunityActivity> picker = Robolectric
					.buildActivity(CommunityActivity.class, new Intent().putExtra("extra", new Bundle())).setup();
			Timer first = ReflectionHelpers.getField(picker.get(), "mTimer");
			click(picker.get(), R.id.rl_location);
			Timer second = ReflectionHelpers.getField(picker.get(), "mTimer");
			assertCancelled(first);
			picker.destroy();
			assertCancelled(second);
			assertFalse(dialog().isShowing());
		} finally {
			System.setProperty("shop.location", NEAR);
		}
	}

	@Test
	public void choosingAShopShowsItsGoodsAndBackReturnsToTheCommunity() throws Exception {
		IndexActivity index = home("2", "玉林小区");
		SplashActivity.mIsLocated = false;
		pause(600);
		click(index, R.id.btn_index_title_left);
		assertEquals("还在定位周边店铺，请稍后再试", toast());
		assertNull(shadowOf(index).getNextStartedActivity());

		SplashActivity.mIsLocated = true;
		pause(600);
		click(index, R.id.btn_index_title_left);
		Intent asked = shadowOf(index).peekNextStartedActivityForResult().intent;
		assertEquals("2", asked.getBundleExtra("extra").getString("coverage"));
		ShopActivity shops = next(index, ShopActivity.class);
		ListView list = (ListView) shops.findViewById(R.id.list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("玉林生鲜超市", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(shops.isFinishing());

		shadowOf(index).receiveResult(asked, shadowOf(shops).getResultCode(), shadowOf(shops).getResultIntent());
		idle();
		assertTrue(shown(index.findViewById(R.id.title_bar)));
		assertFalse(shown(index.findViewById(R.id.title_bar_index)));
		assertEquals("玉林生鲜超市", text(index, R.id.tv_title));
		assertEquals(Arrays.asList("三只松鼠 每日坚果", "蒙牛原味酸奶", "可口可乐", "红富士苹果", "进口香蕉"), goods(index));

		pause(600);
		click(index, R.id.btn_title_left);
		assertTrue(shown(index.findViewById(R.id.title_bar_index)));
		assertFalse(shown(index.findViewById(R.id.title_bar)));
		assertEquals(FLOORS, floors(index));
		assertTrue(goods(index).contains("乐事薯片 原味"));
	}

	@Test
	public void searchOffersHotKeywordsAndHistoryAndFiltersTheHome() throws Exception {
		IndexActivity index = home("2", "玉林小区");
		pause(600);
		click(index, R.id.btn_index_title_right);
		Intent asked = shadowOf(index).peekNextStartedActivityForResult().intent;
		SearchProductActivity search = next(index, SearchProductActivity.class);
		AdapterView<?> hot = (AdapterView<?>) search.findViewById(R.id.hot_grid);
		assertEquals(5, hot.getAdapter().getCount());
		assertEquals("牛奶", ((Map<?, ?>) hot.getAdapter().getItem(0)).get("keyword"));
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_record)).getAdapter().getCount());
		click(search, R.id.search_imageView);
		assertEquals("亲，请输入内容", toast());
		assertFalse(search.isFinishing());
		type(search, R.id.search_customer_editText, "牛奶");
		click(search, R.id.search_imageView);
		assertTrue(search.isFinishing());

		shadowOf(index).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle();
		assertEquals("牛奶", text(index, R.id.tv_title));
		assertEquals(Arrays.asList("1F 饮料乳品"), floors(index));
		assertEquals(Arrays.asList("伊利纯牛奶"), goods(index));
		assertFalse(shown(fragment(index).getView().findViewById(R.id.gallery_rl)));
		ViewGroup bar = barItems(index);
		assertTrue(bar.getChildAt(1).performClick());
		idle();
		assertEquals(Arrays.asList("伊利纯牛奶"), page(index));

		SearchProductActivity again = start(SearchProductActivity.class, new Intent());
		ListView history = (ListView) again.findViewById(R.id.lv_record);
		assertEquals(1, history.getAdapter().getCount());
		shadowOf(history).populateItems();
		history.performItemClick(history.getChildAt(0), 0, 0);
		Bundle result = shadowOf(again).getResultIntent().getBundleExtra("extra");
		assertEquals("牛奶", result.getString("name"));
	}

	/** A cancelled timer takes no more tasks. */
	static void assertCancelled(Timer timer) {
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	static AdapterView<?> grid(IndexActivity index) {
		return (AdapterView<?>) fragment(index).getView().findViewById(R.id.grid);
	}

	/** The goods of the category page. */
	static List<String> page(IndexActivity index) {
		return names(grid(index));
	}

	/** A finger drags on the view from one height to another. */
	static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int k = 1; k <= 4; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * k / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
