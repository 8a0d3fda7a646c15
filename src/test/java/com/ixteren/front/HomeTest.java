/*
 * Drives the home tab of MainActivity under Robolectric against the test server. It covers the
 * first run while location is pending, the community picker once the splash has a fix, the retry
 * panel when offline, banner clicks, and sparse home replies. The static helpers read the screen
 * back as lists of strings: the category strip, the floor titles of the "all" page, and the
 * product names in each floor's grid. home seeds the community into preferences and marks location
 * as done through SplashActivity's static fields, so tests that use it skip the picker. The first
 * test instead clears mIsLocated and lets the splash set it.
 */
package com.ixteren.front;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.ixteren.front.entity.Community;
import com.ixteren.front.entity.Product;
import com.ixteren.front.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
	/**
	 * The strip starts with the "all" entry, followed by the categories in the order the test
	 * server lists them.
	 */
	static final List<String> BAR = Arrays.asList("全部", "限时秒杀", "休闲零食", "饮料乳品", "新鲜水果");
	/**
	 * Floors number the categories from 1F and leave out the "all" entry, so there is one floor
	 * fewer than strip items.
	 */
	static final List<String> FLOORS = Arrays.asList("1F 限时秒杀", "2F 休闲零食", "3F 饮料乳品", "4F 新鲜水果");

	@Test
	public void firstRunWaitsForTheFixOffersNearbyCommunitiesAndRemembersThePick() throws Exception {
		// The static flag survives between tests. Reset to false, it makes the home show its
		// locating title.
		SplashActivity.mIsLocated = false;
		IndexActivity index = currentTab(start(MainActivity.class, new Intent()));
		assertEquals("定位中", text(index, R.id.tv_index_title));
		// Each click is preceded by 600 ms so the half-second double-click guard does not swallow
		// it.
		pause(600);
		click(index, R.id.btn_index_title_right);
		assertEquals("还在定位中，请稍后再试", toast());
		pause(600);
		click(index, R.id.btn_index_title_left);
		assertEquals("还在定位周边店铺，请稍后再试", toast());
		// Neither title button starts an activity while location is pending; each only shows a
		// toast.
		assertNull(shadowOf(index).getNextStartedActivity());

		SplashActivity splash = start(SplashActivity.class, new Intent());
		// ProgressDialog is itself an AlertDialog, so the extra check makes the wait end on the
		// community list and not on a loading spinner.
		await(() -> dialog() instanceof AlertDialog && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
		assertEquals("定位成功", text(index, R.id.tv_index_title));
		AlertDialog areas = (AlertDialog) dialog();
		AdapterView<?> list = areas.getListView();
		// Four communities near the located position are offered, and the first one is picked.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("锦城花园", ((Community) list.getAdapter().getItem(0)).name);
		shadowOf(areas).clickOnItem(0);
		// idle runs the work the pick posts to the main looper before preferences and the title
		// are read.
		idle();
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(index, R.string.pref_name);
		// The pick stores the community id and name in preferences, and that is what lets a later
		// start skip the picker.
		assertEquals("1", prefs.getData(R.string.pref_community_id, ""));
		assertEquals("锦城花园", prefs.getData(R.string.pref_community_name, ""));
		assertEquals("锦城花园", text(index, R.id.tv_index_title));
		assertEquals(BAR, bar(index));
		assertEquals(FLOORS, floors(index));
		assertTrue(goods(index).containsAll(Arrays.asList("鲁花花生油 1L", "乐事薯片 原味", "蒲江猕猴桃")));
		View banners = fragment(index).getView().findViewById(R.id.gallery_rl);
		assertTrue(shown(banners));

		// A second start reads the community from preferences, so the title and floors appear and
		// no picker dialog opens.
		IndexActivity again = start(IndexActivity.class, new Intent());
		assertEquals("锦城花园", text(again, R.id.tv_index_title));
		assertEquals(FLOORS, floors(again));
		assertFalse(dialog() instanceof AlertDialog && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
		// Waiting here keeps the splash's timer from firing during a later test.
		await(() -> splash.isFinishing());   // let the splash's own timer end inside this test
	}

	@Test
	public void withoutNetworkTheHomeShowsTheRetryPanelUntilRetried() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Replaces the active network with a disconnected Wi-Fi one so the home treats the device
		// as offline. The original is kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		IndexActivity index = home("2", "玉林小区");
		assertTrue(shown(index.findViewById(R.id.net_ll)));
		assertEquals(index.getString(R.string.network_unavaiable), text(index, R.id.net_mes));
		assertFalse(shown(index.findViewById(R.id.index_ll)));

		// The network is restored before the retry, so the retry button finds it connected, hides
		// the panel and loads the floors.
		shadowOf(cm).setActiveNetworkInfo(online);
		click(index, R.id.net_btn);
		assertFalse(shown(index.findViewById(R.id.net_ll)));
		assertTrue(shown(index.findViewById(R.id.index_ll)));
		assertEquals(FLOORS, floors(index));
	}

	@Test
	public void aBannerOpensItsPageInAdDetail() throws Exception {
		IndexActivity index = home("2", "玉林小区");
		ViewGroup gallery = (ViewGroup) fragment(index).getView().findViewById(R.id.recommend_switchgallery);
		assertTrue(gallery.getChildCount() > 0);
		// performClick returns true only when a click listener is set, so this also proves the
		// banner image is clickable.
		assertTrue(gallery.getChildAt(0).findViewById(R.id.img_0).performClick());
		AdDetailActivity detail = next(index, AdDetailActivity.class);
		assertEquals("新用户专享", text(detail, R.id.tv_title));
		WebView web = (WebView) detail.findViewById(R.id.tv_content);
		// The detail page's web view loads the first banner's page from the test server.
		assertEquals(server.getBase() + "/web/banner/1", shadowOf(web).getLastLoadedUrl());
		await(() -> ((ViewPager) gallery).getCurrentItem() == 1);   // the next banner after about 3 s
	}

	@Test
	public void aReplyWithoutCategoriesOrGoodsLeavesTheHomeStanding() throws Exception {
		IndexActivity index = home("2", "玉林小区");
		// A reply with only a status, and no categories or goods, shows the default image instead
		// of failing.
		parseHome(index, "{\"status\":\"200\"}");
		assertTrue(shown(index.findViewById(R.id.img_default)));
		// A reply with one category yields exactly one floor.
		parseHome(index, "{\"status\":\"200\",\"categories\":[{\"id\":\"21\",\"name\":\"休闲零食\"}]}");
		assertEquals(Arrays.asList("1F 休闲零食"), floors(index));
	}

	/** The home reply as IndexActivity's request hands it over. */
	static void parseHome(IndexActivity index, String reply) {
		// parseJsonIndex is private, so it is called by reflection with its declared parameter
		// types (String, int, String, String). The reply goes in first.
		ReflectionHelpers.callInstanceMethod(index, "parseJsonIndex", ClassParameter.from(String.class, reply),
				ClassParameter.from(int.class, 0), ClassParameter.from(String.class, ""), ClassParameter.from(String.class, null));
		// Lets the UI updates that the parse posts run before the caller reads the views.
		idle();
	}

	/** The home tab on a second start: the community is already in the preferences. */
	static IndexActivity home(String id, String name) throws Exception {
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), R.string.pref_name);
		prefs.saveData(R.string.pref_community_id, id);
		prefs.saveData(R.string.pref_community_name, name);
		// Fixed coordinates with mIsLocated true make the home treat location as already done.
		SplashActivity.mIsLocated = true;
		SplashActivity.mLatitude = 30.65;
		SplashActivity.mLongitude = 104.06;
		return currentTab(start(MainActivity.class, new Intent()));
	}

	static Fragment fragment(IndexActivity index) {
		// The home's fragment is found by its container id, index_ll.
		return index.getSupportFragmentManager().findFragmentById(R.id.index_ll);
	}

	/** The category bar's names. */
	static List<String> bar(IndexActivity index) {
		return texts(barItems(index), R.id.itemText);
	}

	/** The category bar's items. */
	static ViewGroup barItems(IndexActivity index) {
		// The scroll view's only child holds one item view per category.
		return (ViewGroup) ((HorizontalScrollView) index.findViewById(R.id.hot_hs)).getChildAt(0);
	}

	/** The floor titles of the "all" page. */
	static List<String> floors(IndexActivity index) {
		return texts((ViewGroup) fragment(index).getView().findViewById(R.id.index_ll), R.id.product_name);
	}

	/** The text of the view with that id in each child of the group. */
	static List<String> texts(ViewGroup group, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			// Each child must contain a TextView with that id.
			texts.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The goods of every floor of the "all" page. */
	static List<String> goods(IndexActivity index) {
		List<String> names = new ArrayList<>();
		ViewGroup list = (ViewGroup) fragment(index).getView().findViewById(R.id.index_ll);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every floor row is expected to hold a product grid with the id product_grid.
			names.addAll(names((AdapterView<?>) list.getChildAt(i).findViewById(R.id.product_grid)));
		}
		return names;
	}

	/** The product names a grid shows, without the placeholders that fill its last row. */
	static List<String> names(AdapterView<?> grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String name = ((Product) grid.getAdapter().getItem(i)).name;
			// The adapter's count includes filler items named exactly "indexnull", and only those
			// are left out.
			if (!"indexnull".equals(name)) {
				names.add(name);
			}
		}
		return names;
	}
}
